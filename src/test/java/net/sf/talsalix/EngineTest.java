/*
 * Checks CoreEngine with DefaultPlugInManager: plug-in classes loaded from a jar, listing plug-ins
 * by type, activation with requirements set up first, refusal of a too-low version and of a cycle,
 * version comparison, and following preference changes. setUp gives each test its own preferences
 * node pointing at a temporary plugins folder and autoload file and clears the shared event list,
 * and newEngine builds an engine on that node. writePlugInJar compiles a plug-in class at test
 * time with the system Java compiler, so that class can be reached only through the jar in
 * plugins/.
 */
package net.sf.talsalix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.prefs.Preferences;

import javax.tools.ToolProvider;

import net.sf.talsalix.DefaultRequirementsResolver.Requirement;
import net.sf.talsalix.plugin.ActivePlugIn;
import net.sf.talsalix.plugin.DefaultPlugInManager;
import net.sf.talsalix.plugin.ParameterPlugIn;
import net.sf.talsalix.plugin.PlugInException;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class EngineTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	Preferences prefs;
	File plugins;

	@Before
	public void setUp() throws Exception {
		plugins = folder.newFolder("plugins");
		// The nanoTime suffix keeps each test's node apart; tearDown removes it.
		prefs = Preferences.userRoot().node("talsalix-test/" + System.nanoTime());
		prefs.put(CoreEngine.KEY_PLUGIN_PATH, plugins.getPath());
		prefs.put(CoreEngine.KEY_PLUGIN_FILE, new File(plugins, "autoload.txt").getPath());
		TestPlugIns.events.clear();
	}

	@After
	public void tearDown() throws Exception {
		prefs.removeNode();
	}

	/** An engine as the launchers build it, on the test's preferences. */
	CoreEngine newEngine() {
		return new CoreEngine(new DefaultPlugInManager(), prefs);
	}

	/**
	 * Compiles a plug-in class into a jar in plugins/, with a registry that also names a class
	 * that doesn't exist.
	 */
	void writePlugInJar() throws Exception {
		// The source sits in src/jarred to match its package.
		File src = new File(folder.newFolder("src", "jarred"), "JarPlugIn.java");
		FileWriter w = new FileWriter(src);
		// Extending Recording makes the class an ActivePlugIn at version 1.0 that records its
		// setup.
		w.write("package jarred; public class JarPlugIn extends net.sf.talsalix.TestPlugIns.Recording {}");
		w.close();
		File classes = folder.newFolder("classes");
		// The test class path lets the source resolve TestPlugIns; run returns 0 on success and,
		// with null streams, writes its messages to the standard ones.
		assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "-cp",
				System.getProperty("java.class.path"), "-d", classes.getPath(), src.getPath()));

		JarOutputStream jar = new JarOutputStream(new FileOutputStream(new File(plugins, "jarred.jar")));
		jar.putNextEntry(new JarEntry("jarred/JarPlugIn.class"));
		jar.write(Files.readAllBytes(new File(classes, "jarred/JarPlugIn.class").toPath()));
		jar.putNextEntry(new JarEntry("apptools/plugins.registry"));
		// The registry holds a comment line, the real class, a blank line and a class that is not
		// in the jar.
		jar.write("# plug-ins\njarred.JarPlugIn\n\njarred.Missing\n".getBytes("UTF-8"));
		jar.close();
	}

	/**
	 * Each element is cast to Class, so a list of anything else throws ClassCastException.
	 */
	static List<String> names(List<?> classes) {
		List<String> names = new ArrayList<String>();
		for (Object c : classes)
			names.add(((Class<?>) c).getName());
		return names;
	}

	@Test
	public void plugInJarIsLoadedListedAndFound() throws Exception {
		writePlugInJar();
		CoreEngine engine = newEngine();

		// The ACTIVE_PLUGIN list is expected to hold both the jar's class and the class-path
		// plug-ins, but not the name that has no class.
		List<String> listed = names(engine.getPlugInManager().getPlugInList(CoreEngine.ACTIVE_PLUGIN));
		assertTrue(listed.toString(), listed.contains("jarred.JarPlugIn"));
		assertTrue(listed.contains(TestPlugIns.Basic.class.getName()));
		assertFalse(listed.contains("jarred.Missing"));

		// A second manager loading through the engine's loader gives exactly one message, for the
		// missing class; the comment and blank lines raise none.
		List<String> messages = new DefaultPlugInManager().loadPlugIns(
				engine.getPreferredPlugInLoader(false), true);
		assertEquals(1, messages.size());
		assertTrue(messages.get(0), messages.get(0).contains("jarred.Missing"));

		Class<?> jarred = engine.getClassLoader().loadClass("jarred.JarPlugIn");
		// addJar returns false for the jar the engine already added.
		assertFalse(engine.getClassLoader().addJar(new File(plugins, "jarred.jar")));
		// By name, an existing class yields null before activation and its instance after it; an
		// unknown name throws instead.
		assertNull(engine.getPlugInInstance("jarred.JarPlugIn"));
		engine.activatePlugIn(jarred.asSubclass(ActivePlugIn.class));
		assertSame(jarred, engine.getPlugInInstance("jarred.JarPlugIn").getClass());
		assertSame(jarred, engine.getPlugInInstance(jarred).getClass());
		try {
			engine.getPlugInInstance("jarred.Missing");
			fail("an unknown class name must throw");
		} catch (PlugInException e) {
			assertTrue(e.getMessage().contains("jarred.Missing"));
		}
	}

	@Test
	public void unknownTypeIsRefusedAndLateTypeListsLoadedClasses() throws Exception {
		CoreEngine engine = newEngine();
		try {
			// An unregistered type name is refused with the name in the message.
			engine.getPlugInManager().getPlugInList("NO_SUCH_TYPE");
			fail("an unknown type must throw");
		} catch (PlugInException e) {
			assertTrue(e.getMessage().contains("NO_SUCH_TYPE"));
		}
		// A type registered after the engine was built still lists the classes already loaded;
		// Tuned is expected as the only ParameterPlugIn.
		engine.getPlugInManager().registerPlugInType("PARAMETER", ParameterPlugIn.class, "");
		assertEquals(names(Arrays.asList(TestPlugIns.Tuned.class)),
				names(engine.getPlugInManager().getPlugInList("PARAMETER")));
	}

	@Test
	public void requirementsActivateFirstAndDeactivationDropsThePlugIn() throws Exception {
		CoreEngine engine = newEngine();
		// Top needs Needing, which needs Basic, so the returned list is that chain with the
		// deepest requirement first.
		List<? extends ActivePlugIn> activated = engine.activatePlugIn(TestPlugIns.Top.class);
		assertEquals(3, activated.size());
		assertSame(TestPlugIns.Basic.class, activated.get(0).getClass());
		assertSame(TestPlugIns.Needing.class, activated.get(1).getClass());
		assertSame(TestPlugIns.Top.class, activated.get(2).getClass());
		assertEquals(3, engine.getActivePlugIns().size());

		// Activating a plug-in that is active already gives null.
		assertNull(engine.activatePlugIn(TestPlugIns.Top.class));

		ActivePlugIn top = engine.getPlugInInstance(TestPlugIns.Top.class);
		// Only Top is torn down; Basic and Needing stay active, leaving two.
		engine.deactivatePlugIn(top);
		assertFalse(engine.getActivePlugIns().contains(top));
		assertTrue(TestPlugIns.events.contains("teardown Top"));
		assertEquals(2, engine.getActivePlugIns().size());

		// Requirements that are active already are not activated again.
		activated = engine.activatePlugIn(TestPlugIns.Top.class);
		assertEquals(1, activated.size());
		assertSame(TestPlugIns.Top.class, activated.get(0).getClass());

		// A requirement without a version takes any version.
		activated = engine.activatePlugIn(TestPlugIns.NeedingAny.class);
		assertSame(TestPlugIns.NeedingAny.class, activated.get(0).getClass());
	}

	@Test
	public void plugInPathThatIsAFileIsPassedOver() throws Exception {
		// The plugin path now names a file, yet listing still finds the class-path plug-ins.
		prefs.put(CoreEngine.KEY_PLUGIN_PATH, folder.newFile("plugins.txt").getPath());
		List<String> listed = names(newEngine().getPlugInManager().getPlugInList(CoreEngine.ACTIVE_PLUGIN));
		assertTrue(listed.contains(TestPlugIns.Basic.class.getName()));
	}

	@Test
	public void lowVersionAndCycleAreRefused() throws Exception {
		CoreEngine engine = newEngine();
		try {
			// NeedingNewer asks Basic for 1.10 while Basic is 1.0; the message names the required
			// version and NeedingNewer is left inactive.
			engine.activatePlugIn(TestPlugIns.NeedingNewer.class);
			fail("version 1.0 must not satisfy 1.10");
		} catch (PlugInException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("1.10"));
		}
		assertNull(engine.getPlugInInstance(TestPlugIns.NeedingNewer.class));
		try {
			// CycleA and CycleB require each other; the refusal leaves neither instantiated.
			engine.activatePlugIn(TestPlugIns.CycleA.class);
			fail("a cycle must be refused");
		} catch (PlugInException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("Cyclic"));
		}
		assertNull(engine.getPlugInInstance(TestPlugIns.CycleB.class));
	}

	@Test
	public void versionComparison() {
		// Versions compare part by part as numbers: 10 beats 9 in either argument order, "1.2.0"
		// beats "1.2", and null gives the other value.
		assertEquals("1.10", Requirement.getHighestVersion("1.9", "1.10"));
		assertEquals("1.10", Requirement.getHighestVersion("1.10", "1.9"));
		assertEquals("1.2.0", Requirement.getHighestVersion("1.2", "1.2.0"));
		assertEquals("1.0", Requirement.getHighestVersion(null, "1.0"));
		assertEquals("1.0", Requirement.getHighestVersion("1.0", null));
		// An equal version suffices, and a null available version satisfies nothing.
		assertTrue(Requirement.sufficientVersion("2.0", "2.0"));
		assertFalse(Requirement.sufficientVersion(null, "1.0"));
	}

	@Test
	public void preferencesChangePathAndFile() throws Exception {
		CoreEngine engine = newEngine();
		assertEquals(plugins, engine.getPlugInPath());
		// Plain relative paths are used, and the engine is expected to return them as relative
		// Files.
		prefs.put(CoreEngine.KEY_PLUGIN_PATH, "elsewhere");
		prefs.put(CoreEngine.KEY_PLUGIN_FILE, "elsewhere/list.txt");
		// Preference events arrive on a thread of their own.
		for (int i = 0; i < 100 && !new File("elsewhere/list.txt").equals(engine.getPlugInFile()); i++)
			Thread.sleep(50);
		assertEquals(new File("elsewhere"), engine.getPlugInPath());
		assertEquals(new File("elsewhere/list.txt"), engine.getPlugInFile());
	}
}
