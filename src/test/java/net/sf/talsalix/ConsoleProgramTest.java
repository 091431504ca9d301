/*
 * Runs the console program in this JVM on a scripted console and checks that typed commands reach
 * plug-in actions, that each line is taken as its prompt appears, that requirements are set up
 * before the plug-ins needing them, that deactivation drops only a plug-in's own commands, and
 * that exit asks before a child JVM ends. setUp gives each test a fresh preferences node pointing
 * at a temporary plug-in folder and autoload file, and clears the shared event list. start then
 * writes the autoload lines, builds engine and platform, activates plug-ins, installs the console
 * UI and waits for the first prompt. The tests read back TestPlugIns.events and the printed
 * output.
 */
package net.sf.talsalix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintStream;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.prefs.Preferences;

import net.sf.talsalix.actions.ActionSet;
import net.sf.talsalix.actions.ActionSetListener;
import net.sf.talsalix.plugin.DefaultPlugInManager;
import net.sf.talsalix.ui.console.Console;
import net.sf.talsalix.ui.console.ConsoleUI;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ConsoleProgramTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	Preferences prefs;
	File autoload;
	ScriptedConsole console = new ScriptedConsole();
	CoreEngine engine;
	DefaultPlatform platform;

	@Before
	public void setUp() throws Exception {
		autoload = folder.newFile("autoload.txt");
		// System.nanoTime makes the node name differ per test, so no test sees keys left by
		// another; tearDown removes the node again.
		prefs = Preferences.userRoot().node("talsalix-test/" + System.nanoTime());
		// Both keys must be in place before start builds the engine, which reads its plug-in
		// folder and autoload file from them.
		prefs.put(CoreEngine.KEY_PLUGIN_PATH, folder.newFolder("plugins").getPath());
		prefs.put(CoreEngine.KEY_PLUGIN_FILE, autoload.getPath());
		// The event list is static and shared by every test in the JVM, so it is cleared to keep
		// whole-list assertions exact.
		TestPlugIns.events.clear();
	}

	@After
	public void tearDown() throws Exception {
		// The guards cover a test that failed before the platform or its UI was set.
		if (platform != null && platform.getUI() != null)
			platform.getUI().exit();
		prefs.removeNode();
	}

	static void write(File file, String... lines) throws Exception {
		FileWriter w = new FileWriter(file);
		for (String line : lines)
			w.write(line + "\n");
		w.close();
	}

	/** Starts the console program as CommandLineLauncher joins it, on the scripted console. */
	void start(String... autoloaded) throws Exception {
		// Activation comes before setUI here, in launcher order; the requirement test below sets
		// the UI first so its unknown-name message reaches the console output.
		write(autoload, autoloaded);
		engine = new CoreEngine(new DefaultPlugInManager(), prefs);
		platform = new DefaultPlatform(engine);
		platform.autoActivatePlugIns();
		platform.setUI(new ConsoleUI(platform, console));
		// Nothing has been typed yet, so handed equals typed and awaitPrompt only waits for the
		// first prompt.
		console.awaitPrompt();
	}

	/**
	 * Returns only what was printed after the line was typed, up to the next prompt, which is what
	 * the assertions search.
	 */
	String typed(String line) throws Exception {
		console.type(line);
		return console.awaitPrompt();
	}

	@Test
	public void typedCommandsRunThePlugInsActions() throws Exception {
		// The "#" line is a comment in the autoload file, so only Basic is set up.
		start("# the demo", "net.sf.talsalix.TestPlugIns$Basic");
		assertEquals("[setup Basic]", TestPlugIns.events.toString());

		typed("demo hello");
		// The expected events list shows this upper-case, shortened line running bye.
		typed("DE b");
		// The listing's "says ..." text comes from TestPlugIns.action.
		String listed = typed("demo");
		assertTrue(listed, listed.contains("The command is incomplete. It takes one of:"));
		assertTrue(listed.contains("hello\t\tsays hello") && listed.contains("bye\t\tsays bye"));
		assertTrue(typed("nothing").contains("No such command."));
		assertTrue(typed("demo nothing").contains("demo has no such option."));
		typed("ping");
		// Two spaces between command and option still give a run of hello, as the events list
		// expects.
		typed("demo  hello");
		typed("\\u0064\\u0065\\u006d\\u006f\\u0020\\u0062\\u0079\\u0065");
		assertEquals("[setup Basic, ran hello, ran bye, ran ping, ran hello, ran bye]",
				TestPlugIns.events.toString());

		// Lines that come in one read are each taken: here a blank one, then a command.
		console.type("\ndemo hello");
		for (int i = 0; i < 100 && TestPlugIns.events.size() < 7; i++)
			Thread.sleep(50);
		assertEquals("ran hello", TestPlugIns.events.get(6));
	}

	/** Each line comes as its prompt is printed, before the console waits for it. */
	@Test
	public void lineTypedAsThePromptAppearsIsTaken() throws Exception {
		write(autoload, "net.sf.talsalix.TestPlugIns$Basic");
		engine = new CoreEngine(new DefaultPlugInManager(), prefs);
		platform = new DefaultPlatform(engine);
		platform.autoActivatePlugIns();
		// "n" answers the exit question, so the program keeps running and ping still comes after
		// it.
		final BlockingQueue<String> lines = new LinkedBlockingQueue<String>(Arrays.asList(
				"demo hello\n", "exit\n", "n\n", "ping\n"));
		// A handshake: printing a prompt releases prompted and then blocks until handed; the
		// reader waits for prompted before giving a line and releases handed on its next read, so
		// each line is handed over while the prompt's print has not yet returned.
		final Semaphore prompted = new Semaphore(0), handed = new Semaphore(0);
		final PrintStream out = new PrintStream(new ByteArrayOutputStream(), true) {
			public void print(String s) {
				// ">" ends the command prompt and "? " the exit question.
				if (s.endsWith(">") || s.endsWith("? ")) {
					prompted.release();
					try {
						// The wait is timed so a missing next read cannot hang the test; its
						// result is ignored.
						handed.tryAcquire(5, TimeUnit.SECONDS);
					} catch (InterruptedException e) {
					}
				}
				super.print(s);
			}
		};
		final Reader in = new Reader() {
			boolean first = true;

			public int read(char[] buffer, int offset, int length) {
				// On the first read no prompt print is waiting to be released.
				if (!first)
					handed.release();
				first = false;
				try {
					prompted.tryAcquire(5, TimeUnit.SECONDS);
					String line = lines.poll(5, TimeUnit.SECONDS);
					// After 5 s with the queue empty the reader reports end of stream.
					if (line == null)
						return -1;
					line.getChars(0, line.length(), buffer, offset);
					return line.length();
				} catch (InterruptedException e) {
					return -1;
				}
			}

			public void close() {
			}
		};
		platform.setUI(new ConsoleUI(platform, new Console() {
			public Reader getIn() {
				return in;
			}

			public PrintStream getOut() {
				return out;
			}

			public PrintStream getErr() {
				return out;
			}
		}));
		// Polls up to 200 times 50 ms, ten seconds, for the last command.
		for (int i = 0; i < 200 && !TestPlugIns.events.contains("ran ping"); i++)
			Thread.sleep(50);
		// Exit and its "n" answer add no events.
		assertEquals("[setup Basic, ran hello, ran ping]", TestPlugIns.events.toString());
	}

	@Test
	public void requirementIsSetUpFirstAndAnUnknownNameIsReported() throws Exception {
		// Needing is listed before its requirement Basic, yet Basic is expected to be set up
		// first; the unknown name lies between them and Tuned still follows.
		write(autoload, "net.sf.talsalix.TestPlugIns$Needing", "no.such.PlugIn",
				"net.sf.talsalix.TestPlugIns$Tuned");
		engine = new CoreEngine(new DefaultPlugInManager(), prefs);
		platform = new DefaultPlatform(engine);
		// The UI is set before activation so the report about no.such.PlugIn is printed to the
		// scripted console.
		platform.setUI(new ConsoleUI(platform, console));
		platform.autoActivatePlugIns();
		assertEquals("[setup Basic, setup Needing, setup Tuned]", TestPlugIns.events.toString());
		assertTrue(console.output().contains("no.such.PlugIn"));
		// Basic, Needing and Tuned are active; the unknown name adds nothing.
		assertEquals(3, platform.getOpenActivePlugIns().size());
	}

	@Test
	public void deactivationRemovesThePlugInsCommandsOnly() throws Exception {
		start("net.sf.talsalix.TestPlugIns$Needing");
		final List<String> removed = new ArrayList<String>();
		platform.addActionGroupListener(new ActionSetListener() {
			public void actionSetAdded(ActionSet actionSet) {
			}

			public void actionSetRemoved(ActionSet actionSet) {
				// Records the group ID of each set removed, in order.
				removed.add(actionSet.getGroupID());
			}
		});
		TestPlugIns.Needing needing = (TestPlugIns.Needing) platform.getPlugInInstance(TestPlugIns.Needing.class);
		TestPlugIns.Basic basic = (TestPlugIns.Basic) platform.getPlugInInstance(TestPlugIns.Basic.class);
		assertEquals(2, platform.getAllActionSets().size());
		typed("demo extra");
		assertTrue(TestPlugIns.events.contains("ran extra"));

		// The expected counts: encapsulating raises Needing's sets from one to two, and
		// deencapsulating brings them back to one.
		platform.encapsulateActions(needing, basic);
		assertEquals(2, platform.getActionSets(needing).size());
		platform.deencapsulateActions(needing, basic);
		assertEquals(1, platform.getActionSets(needing).size());

		// Only Needing's "demo" set is expected to go; Basic's "demo" set still runs hello.
		platform.deactivatePlugIn(needing);
		assertEquals("[demo]", removed.toString());
		assertTrue(typed("demo extra").contains("demo has no such option."));
		typed("demo hello");
		assertTrue(TestPlugIns.events.contains("ran hello"));

		platform.deactivatePlugIn(basic);
		// Deactivating Basic removes its "demo" and "quick" sets, appended after the earlier
		// entry.
		assertEquals("[demo, demo, quick]", removed.toString());
		assertTrue(typed("demo").contains("No such command."));
		assertTrue(typed("ping").contains("No such command."));
		assertTrue(platform.getOpenActivePlugIns().isEmpty());
		assertTrue(TestPlugIns.events.contains("teardown Basic"));
	}

	@Test
	public void exitAsksAndEndsTheProcessOnYes() throws Exception {
		// The program reads plugins/autoload.txt from its own working directory, and ChildJvm
		// keeps its preferences there too.
		File dir = folder.newFolder("program");
		new File(dir, "plugins").mkdir();
		write(new File(dir, "plugins/autoload.txt"), "net.sf.talsalix.TestPlugIns$Basic");
		ChildJvm program = new ChildJvm(dir, CommandLineLauncher.class.getName());
		program.waitFor("setup Basic");
		// Each waitFor searches only after the last match, so every wait for ">" finds a new
		// prompt.
		program.waitFor(">");
		program.type("exit");
		program.waitFor("Do you really want to exit?");
		program.waitFor("(Y)es or (N)o? ");
		// Declining must leave the program at a working prompt.
		program.type("n");
		program.waitFor(">");
		program.type("demo hello");
		program.waitFor("ran hello");
		program.waitFor(">");
		program.type("exit");
		program.waitFor("(Y)es or (N)o? ");
		program.type("y");
		// The output is the assertion message; teardown Basic is printed by the plug-in during
		// exit.
		assertEquals(program.output(), 0, program.exitCode());
		assertTrue(program.output().contains("teardown Basic"));
		assertFalse(program.output().contains("Exception"));
	}
}
