/*
 * Drives ConsoleUI through a scripted console. Each test types a command that runs an action of
 * the Asking plug-in, then types the replies its dialogs read. The actions push every dialog
 * result into the shared answers list. The tests compare that list, and the text shown up to the
 * next prompt, with what is expected. setUp activates Asking before attaching the UI and waits for
 * the first prompt; tearDown exits the UI.
 */
package net.sf.talsalix.ui.console;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.sf.talsalix.CoreEngine;
import net.sf.talsalix.DefaultPlatform;
import net.sf.talsalix.Platform;
import net.sf.talsalix.ScriptedConsole;
import net.sf.talsalix.TestPlugIns;
import net.sf.talsalix.actions.AbstractUserAction;
import net.sf.talsalix.actions.ActionSet;
import net.sf.talsalix.actions.UserAction;
import net.sf.talsalix.data.BooleanDescriptor;
import net.sf.talsalix.data.DataDescriptor;
import net.sf.talsalix.data.DataHolder;
import net.sf.talsalix.data.DefaultDataHolder;
import net.sf.talsalix.data.ListSelectionDescriptor;
import net.sf.talsalix.data.OptionDescriptor;
import net.sf.talsalix.plugin.DefaultPlugInManager;
import net.sf.talsalix.ui.PlatformUI;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The dialogs of ConsoleUI, each asked by an action of a plug-in, as a plug-in asks them.
 */
public class ConsoleDialogsTest {

	/** What the dialogs answered the plug-in. */
	static final List<Object> answers = Collections.synchronizedList(new ArrayList<Object>());

	/**
	 * Registers five actions in one set named "ask". The tests run them by typing "ask" followed
	 * by the action name.
	 */
	public static class Asking extends TestPlugIns.Recording {
		public void setup(final Platform pf) {
			pf.addActionSet(new ActionSet(new UserAction[] {
					new AbstractUserAction("messages", "") {
						public void execute() {
							PlatformUI ui = pf.getUI();
							List<String> lines = Arrays.asList("first", "second");
							// NO_QUERY reads no line and answers YES_OPTION, so only the five
							// later questions take typed replies.
							answers.add(ui.sendMessage("Noted.", "Note", PlatformUI.NO_QUERY));
							answers.add(ui.sendMessage("Go on?", "Question", PlatformUI.YES_NO_QUERY));
							answers.add(ui.sendMessage(lines, "Question", PlatformUI.YES_NO_QUERY));
							answers.add(ui.sendMessage("Save?", "Question", PlatformUI.YES_NO_CANCEL_QUERY));
							answers.add(ui.sendMessage(lines, "Question", PlatformUI.YES_NO_CANCEL_QUERY));
							answers.add(ui.sendMessage("Save?", "Question", PlatformUI.YES_NO_CANCEL_QUERY));
						}
					}, new AbstractUserAction("files", "") {
						public void execute() {
							PlatformUI ui = pf.getUI();
							answers.add(ui.selectFile(null, null, "Open"));
							answers.add(ui.selectDir(null, "Folder"));
							// selectFiles returns an array, and each file is added on its own. A
							// reply naming two files therefore gives two entries.
							answers.addAll(Arrays.asList(ui.selectFiles(null, "Files")));
							answers.add(ui.selectSaveFile(null, null, "Save as", ".txt"));
						}
					}, new AbstractUserAction("data", "") {
						public void execute() {
							DataHolder dh = new DefaultDataHolder(new DataDescriptor[] {
									new DataDescriptor("Name", "", "name", String.class),
									new BooleanDescriptor("Loud", "", "loud"),
									new OptionDescriptor("Size", "", "size", new String[] { "small", "large" }),
									new ListSelectionDescriptor("Count", "", "count", Integer.class,
											new Object[] { 10, 20, 30 }),
									new OptionDescriptor("Shape", "", "shape", new String[] { "round" }) });
							// The inputData result comes first, then the five values in descriptor
							// order, so the tests can check each parsed type.
							answers.add(pf.getUI().inputData(dh, "Details"));
							for (String key : new String[] { "name", "loud", "size", "count", "shape" })
								answers.add(dh.getData(key));
						}
					}, new AbstractUserAction("plugin", "") {
						public void execute() {
							answers.add(pf.getUI().selectPlugIn("Choose", CoreEngine.ACTIVE_PLUGIN));
						}
					}, new AbstractUserAction("unknown", "") {
						public void execute() {
							// Asks for a plug-in type the engine does not know, to show how that
							// failure reaches the user.
							answers.add(pf.getUI().selectPlugIn("Choose", "NO_SUCH_TYPE"));
						}
					} }, "ask", this));
		}
	}

	ScriptedConsole console = new ScriptedConsole();
	DefaultPlatform platform;

	@Before
	public void setUp() throws Exception {
		// The list is static and outlives each test, so it must start empty.
		answers.clear();
		platform = new DefaultPlatform(new CoreEngine(new DefaultPlugInManager(), null));
		platform.activatePlugIn(Asking.class);
		platform.setUI(new ConsoleUI(platform, console));
		// Typing only after the first prompt has appeared means no input is sent before the UI is
		// reading.
		console.awaitPrompt();
	}

	@After
	public void tearDown() {
		platform.getUI().exit();
	}

	@Test
	public void messagesFilesAndDataInput() throws Exception {
		// Trace: "y" gives YES and "maybe" gives NO on yes/no questions; "N" and "n" give NO and
		// "later" gives CANCEL on yes/no/cancel questions.
		console.type("ask messages", "y", "maybe", "N", "n", "later");
		String shown = console.awaitPrompt();
		assertTrue(shown, shown.contains("-- Note --\nNoted.\n-- Question --\nGo on?\n(Y)es or (N)o? "));
		assertTrue(shown.contains("-- Question --\n  first\n  second\n"));
		assertEquals(Arrays.asList((Object) PlatformUI.YES_OPTION, PlatformUI.YES_OPTION,
				PlatformUI.NO_OPTION, PlatformUI.NO_OPTION, PlatformUI.NO_OPTION,
				PlatformUI.CANCEL_OPTION), answers);

		answers.clear();
		// "b.txt;c.txt" is split at the semicolon into two files.
		console.type("ask files", "a.txt", "dir", "b.txt;c.txt", "out.txt");
		console.awaitPrompt();
		assertEquals(Arrays.asList(new File("a.txt"), new File("dir"), new File("b.txt"),
				new File("c.txt"), new File("out.txt")), answers);

		answers.clear();
		// Trace: "1" picks index 1 of Size, which is "large", and "2" picks index 2 of Count,
		// which is 30. "square" is not a listed option, so Shape keeps the text as typed.
		console.type("ask data", "Ann", "y", "1", "2", "square");
		shown = console.awaitPrompt();
		assertTrue(shown, shown.contains("-- Details --\nName: Loud (Y/N)? 0 - small\n1 - large\nSize: "
				+ "0 - 10\n1 - 20\n2 - 30\nCount: 0 - round\nShape: "));
		assertEquals(Arrays.asList((Object) true, "Ann", true, "large", 30, "square"), answers);

		// A number outside the list is kept as typed.
		answers.clear();
		// Trace: "5" and "-1" are outside the lists and stay strings. "0" picks "round", and "n"
		// makes Loud false.
		console.type("ask data", "Bo", "n", "5", "-1", "0");
		console.awaitPrompt();
		assertEquals(Arrays.asList((Object) true, "Bo", false, "5", "-1", "round"), answers);
	}

	@Test
	public void exitEndsAPendingQuestionAndDetachingStopsTheThreads() throws Exception {
		console.type("ask messages");
		console.awaitPrompt();
		ConsoleUI ui = (ConsoleUI) platform.getUI();
		ui.exit();
		// Waits at most 100 × 50 ms, which is 5 seconds, for the action thread to finish after
		// exit.
		for (int i = 0; i < 100 && answers.size() < 6; i++)
			Thread.sleep(50);
		// Once exit has run, the questions are answered without input: yes/no gives NO and
		// yes/no/cancel gives CANCEL. The first entry is YES_OPTION because NO_QUERY reads no
		// reply.
		assertEquals(Arrays.asList((Object) PlatformUI.YES_OPTION, PlatformUI.NO_OPTION,
				PlatformUI.NO_OPTION, PlatformUI.CANCEL_OPTION, PlatformUI.CANCEL_OPTION,
				PlatformUI.CANCEL_OPTION), answers);

		ui = new ConsoleUI(platform, console);
		Thread commandThread = ui.commandThread, inputThread = ui.inputThread;
		// Setting no console must end both threads, while the same commandThread object stays in
		// place.
		ui.setConsole(null);
		commandThread.join(5000);
		inputThread.join(5000);
		assertFalse(commandThread.isAlive() || inputThread.isAlive());
		assertSame(commandThread, ui.commandThread);
	}

	@Test
	public void selectPlugInAsksTheParametersOfTheChosenPlugIn() throws Exception {
		console.type("ask plugin");
		// The plug-in's index is read from the printed list, so the test does not depend on the
		// order of the listing.
		Matcher listed = Pattern.compile("(\\d+) - net.sf.talsalix.TestPlugIns\\$Tuned\n").matcher(
				console.awaitPrompt());
		assertTrue(listed.find());
		// After the index, "fast" and "red" answer the chosen plug-in's own parameter questions.
		console.type(listed.group(1), "fast", "red");
		String asked = console.awaitPrompt();
		assertTrue(asked, asked.contains("-- TestPlugIns$Tuned --\nSpeed: "));

		TestPlugIns.Tuned tuned = (TestPlugIns.Tuned) answers.get(0);
		assertEquals("fast", tuned.getData("speed"));
		assertEquals("red", tuned.getData("colour"));

		answers.clear();
		// "none" is not a listed index, so selectPlugIn returns null.
		console.type("ask plugin", "none");
		console.awaitPrompt();
		assertEquals(Arrays.asList((Object) null), answers);
	}

	@Test
	public void selectPlugInOfAnUnknownTypeReportsTheError() throws Exception {
		console.type("ask unknown");
		String shown = console.awaitPrompt();
		assertTrue(shown, shown.contains("-- Error --\nnet.sf.talsalix.plugin.PlugInException: The PlugIn type NO_SUCH_TYPE is unknown."));
		assertEquals(Arrays.asList((Object) null), answers);
	}
}
