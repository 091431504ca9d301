/*
 * Runs Bootstrap in child JVMs. The "setup" target reads a descriptor and writes shell and batch
 * launch scripts plus an extension-dir line appended to platform.properties; the tests then run
 * the shell script and answer exit. Other runs check that a run target named in a user's
 * runtargets file keeps the JVM alive after its main returns, and that a missing target or a bad
 * descriptor ends with exit code 1 and a message. setup writes the platform properties and the
 * descriptor before starting Bootstrap in the temporary folder.
 */
package net.sf.talsalix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.logging.Log;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Setup run through Bootstrap, as the README runs it, in a JVM of its own.
 */
public class SetupTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	File dir;

	ChildJvm setup(String... descriptor) throws Exception {
		// The folder is the child's working directory, so relative descriptor paths such as lib
		// and config resolve against it.
		dir = folder.getRoot();
		new File(dir, "config/apptools").mkdirs();
		// The test later expects setup to have appended the extensionDir line after this one.
		write(new File(dir, "config/apptools/platform.properties"),
				"apptools.platform.requirementsResolver=net.sf.talsalix.DefaultRequirementsResolver\n");
		StringBuilder text = new StringBuilder();
		for (String line : descriptor)
			text.append(line).append('\n');
		write(new File(dir, "setup.txt"), text.toString());
		return new ChildJvm(dir, Bootstrap.class.getName(), "setup", "setup.txt");
	}

	static void write(File file, String text) throws Exception {
		FileWriter w = new FileWriter(file);
		w.write(text);
		w.close();
	}

	static String read(File file) throws Exception {
		return new String(Files.readAllBytes(file.toPath()), "UTF-8");
	}

	/** The class path entry, jar or folder, that holds a class. */
	static File home(Class<?> c) throws Exception {
		// Turns the code source's location URI into the jar or folder it names.
		return new File(c.getProtectionDomain().getCodeSource().getLocation().toURI());
	}

	@Test
	public void setupWritesLaunchScriptsThatStartTheMainClass() throws Exception {
		File lib = folder.newFolder("lib");
		// The logging jar is copied into lib so libpath=lib puts it on the script's class path.
		Files.copy(home(Log.class).toPath(), new File(lib, "logging.jar").toPath());
		File classes = home(CoreEngine.class);
		// The descriptor mixes a comment, a blank line, a colon entry for mainclass and an entry
		// with spaces around "=".
		ChildJvm run = setup("# the console program", "", "name=console",
				"mainclass:net.sf.talsalix.CommandLineLauncher", "libpath=lib",
				"file=" + classes, "file = config", "vmarg=-Xmx64m", "vmarg=-Dgreeting=hi", "apparg=first",
				"apparg=second");
		assertEquals(run.output(), 0, run.exitCode());

		// Expected class path: lib's jars, then the file entries in order, joined by ":" for sh
		// and by ";" for the batch file.
		String cp = new File(lib, "logging.jar").getPath() + ":" + classes + ":"
				+ new File(dir, "config");
		// VM arguments come before -classpath, application arguments after the main class, and
		// "$@" passes on the script's own arguments.
		assertEquals("java -Xmx64m -Dgreeting=hi -classpath " + cp
				+ " net.sf.talsalix.CommandLineLauncher first second \"$@\"\n", read(new File(dir, "console.sh")));
		String bat = read(new File(dir, "console.bat"));
		assertTrue(bat, bat.startsWith("@echo off\n"));
		assertTrue(bat, bat.contains("java -Xmx64m -Dgreeting=hi -classpath " + cp.replace(':', ';')
				+ " net.sf.talsalix.CommandLineLauncher first second %APPARGS%\n"));
		String extensionDir = "apptools.platform.extensionDir=" + new File(dir, "extlib");
		assertTrue(read(new File(dir, "config/apptools/platform.properties")).endsWith(
				"\n" + extensionDir + "\n"));

		// The script's output is expected to show the extlib entry and the logged end of plug-in
		// loading before the prompt.
		ChildJvm console = new ChildJvm(dir, Arrays.asList("sh", "console.sh"));
		console.waitFor("Config file extlib entry: " + new File(dir, "extlib"));
		console.waitFor("INFO: Done loading plugins");
		console.waitFor(">");
		console.type("exit");
		console.waitFor("(Y)es or (N)o? ");
		console.type("y");
		assertEquals(console.output(), 0, console.exitCode());
	}

	/** A target named in a run-targets file of the user's, whose main starts the console and returns. */
	@Test
	public void bootstrapKeepsTheTargetsThreadsRunning() throws Exception {
		File targets = folder.newFolder("targets", "apptools");
		// Maps the target name "console" to the launcher class.
		write(new File(targets, "runtargets.properties"), "console=net.sf.talsalix.CommandLineLauncher\n");
		List<String> command = ChildJvm.javaCommand(folder.getRoot(), Bootstrap.class.getName(), "console");
		// Index 3 is the class path value in javaCommand's list (java, -D option, -cp, path);
		// putting the targets folder first makes apptools/runtargets.properties reachable there.
		command.set(3, targets.getParent() + File.pathSeparator + command.get(3));
		ChildJvm console = new ChildJvm(folder.getRoot(), command);
		console.waitFor(">");
		// After a second at the prompt the child must still run although the target's main
		// returned.
		Thread.sleep(1000);
		assertTrue(console.output(), console.process.isAlive());
		console.type("exit");
		console.waitFor("(Y)es or (N)o? ");
		console.type("y");
		assertEquals(console.output(), 0, console.exitCode());
	}

	@Test
	public void bootstrapWithoutTargetFails() throws Exception {
		// With no target argument Bootstrap is expected to exit with code 1.
		ChildJvm run = new ChildJvm(folder.getRoot(), Bootstrap.class.getName());
		assertEquals(1, run.exitCode());
		assertTrue(run.output(), run.output().contains("No run target specified."));
	}

	@Test
	public void malformedLineAndMissingPathsFail() throws Exception {
		List<String> descriptors = Arrays.asList("# comment\n\nname\nmainclass=A",
				"name=x\nmainclass=A\nlibpath=nolib", "name=x\nmainclass=A\nfile=nofile");
		List<String> errors = Arrays.asList("Malformed entry on line 3",
				new File(folder.getRoot(), "nolib").getPath(), new File(folder.getRoot(), "nofile").getPath());
		for (int i = 0; i < descriptors.size(); i++) {
			ChildJvm run = setup(descriptors.get(i));
			assertEquals(1, run.exitCode());
			assertTrue(run.output(), run.output().contains(errors.get(i)));
			// No script may be written when setup fails.
			assertFalse(new File(dir, "x.sh").exists());
		}
	}
}
