package net.sf.talsalix;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintStream;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.prefs.PreferenceChangeListener;
import java.util.prefs.Preferences;

import net.sf.talsalix.actions.AbstractUserAction;
import net.sf.talsalix.actions.ActionSet;
import net.sf.talsalix.actions.ActionSetListener;
import net.sf.talsalix.actions.UserAction;
import net.sf.talsalix.console.ActionInterpreter;
import net.sf.talsalix.console.ActionInterpreter.CommandKey;
import net.sf.talsalix.console.Command;
import net.sf.talsalix.console.CommandParser;
import net.sf.talsalix.console.CommandSet;
import net.sf.talsalix.console.SimpleCommand;
import net.sf.talsalix.plugin.ActivePlugIn;
import net.sf.talsalix.plugin.PlugInException;
import net.sf.talsalix.plugin.PlugInLoader;
import net.sf.talsalix.plugin.PlugInManager;
import net.sf.talsalix.plugin.RegistryFilePlugInLoader;
import net.sf.talsalix.prefs.EntryDescriptor;
import net.sf.talsalix.prefs.PreferencesEntryTree;
import net.sf.talsalix.task.Task;
import net.sf.talsalix.task.TaskListener;
import net.sf.talsalix.ui.PlatformUI;

/**
 * The platform that joins a CoreEngine to a PlatformUI. Plug-ins register their actions here,
 * and {@link #sendCommand(String, PrintStream)} runs them as typed commands: each ActionSet's
 * group ID is a command whose options are the captions of its actions, and each quick action is
 * a command of its own named by its caption.
 */
public class DefaultPlatform implements Platform {

	protected CoreEngine engine;
	protected PlatformUI ui;
	protected PreferencesEntryTree preferencesEntries = new PreferencesEntryTree();

	protected List<ActionSet> actionSets = new ArrayList<ActionSet>();
	protected List<ActionSet> quickActionSets = new ArrayList<ActionSet>();
	/** The inner plug-ins whose actions each outer plug-in's action sets include. */
	protected Map<ActivePlugIn, List<ActivePlugIn>> encapsulations = new HashMap<ActivePlugIn, List<ActivePlugIn>>();

	protected List<ActivePlugInListener> plugInListeners = new CopyOnWriteArrayList<ActivePlugInListener>();
	protected List<ActionSetListener> actionSetListeners = new CopyOnWriteArrayList<ActionSetListener>();
	protected List<TaskListener> taskListeners = new CopyOnWriteArrayList<TaskListener>();

	protected CommandSet commandSet = new CommandSet();
	protected ActionInterpreter interpreter = new ActionInterpreter();
	protected CommandParser parser = new CommandParser(commandSet, interpreter);
	/** The top-level commands: the groups and the quick actions, by name. */
	protected Map<String, Command> commands = new HashMap<String, Command>();

	/**
	 * Creates the platform of an engine, with the quick action <code>exit</code> and the
	 * engine's preference entries.
	 * 
	 * @param engine	the engine whose plug-ins this platform runs
	 */
	public DefaultPlatform(CoreEngine engine) {
		this.engine = engine;
		addPreferenceEntries(engine.getPreferencesEntries(), PlatformTexts
				.getString("DefaultPlatform.PREFERENCES_GROUP"), null);

		UserAction exit = new AbstractUserAction(PlatformTexts
				.getString("DefaultPlatform.ACTION_EXIT"), PlatformTexts
				.getString("DefaultPlatform.ACTION_EXIT_TIP")) {
			public void execute() {
				close();
			}
		};
		addQuickActionSet(new ActionSet(new UserAction[] { exit }, "platform", null));
	}

	public void addPreferenceEntries(EntryDescriptor[] entryDescriptors, String groupName,
			PreferenceChangeListener preferenceChangeListener) {
		preferencesEntries.addEntries(groupName, entryDescriptors);
		if (preferenceChangeListener != null && getUserPreferences() != null)
			getUserPreferences().addPreferenceChangeListener(preferenceChangeListener);
	}

	public void removePreferenceEntries(EntryDescriptor[] entryDescriptors, String group,
			PreferenceChangeListener preferenceChangeListener) {
		preferencesEntries.removeEntries(group, entryDescriptors);
		if (preferenceChangeListener != null && getUserPreferences() != null)
			getUserPreferences().removePreferenceChangeListener(preferenceChangeListener);
	}

	public Preferences getUserPreferences() {
		return engine.getUserPreferences();
	}

	public PreferencesEntryTree getPreferencesEntries() {
		return preferencesEntries;
	}

	public File getPlugInAutoLoadFile() {
		return engine.getPlugInFile();
	}

	/**
	 * Runs the task on a thread of its own; the task listeners are told on that thread when it
	 * starts and when it has finished.
	 */
	public void runTask(final Task task) {
		new Thread(new Runnable() {
			public void run() {
				for (TaskListener listener : taskListeners)
					listener.taskStarted(task);
				try {
					task.run();
				} finally {
					for (TaskListener listener : taskListeners)
						listener.taskFinished(task);
				}
			}
		}).start();
	}

	public void addTaskListener(TaskListener listener) {
		taskListeners.add(listener);
	}

	public void removeTaskListener(TaskListener listener) {
		taskListeners.remove(listener);
	}

	public PlatformUI getUI() {
		return ui;
	}

	/**
	 * Parses the command line and runs the action it names; what the parser has to say goes to
	 * <code>out</code>.
	 */
	public void sendCommand(String command, PrintStream out) {
		parser.parseCommand(command, out);
	}

	public List<ActionSet> getAllActionSets() {
		return new ArrayList<ActionSet>(actionSets);
	}

	/**
	 * Returns the plug-in's action sets and those of the plug-ins it encapsulates.
	 */
	public List<ActionSet> getActionSets(ActivePlugIn plugIn) {
		List<ActionSet> sets = getSets(actionSets, plugIn);
		List<ActivePlugIn> inner = encapsulations.get(plugIn);
		if (inner != null) {
			for (ActivePlugIn innerPlugIn : inner)
				sets.addAll(getSets(actionSets, innerPlugIn));
		}
		return sets;
	}

	public void addActionSet(ActionSet actionSet) {
		addSet(actionSets, actionSet, false);
	}

	public void removeActionSets(ActivePlugIn plugIn) {
		removeSets(actionSets, plugIn, false);
	}

	public void addQuickActionSet(ActionSet actionSet) {
		addSet(quickActionSets, actionSet, true);
	}

	public List<ActionSet> getQuickActionSets(ActivePlugIn plugIn) {
		return getSets(quickActionSets, plugIn);
	}

	public void removeQuickActionSets(ActivePlugIn plugIn) {
		removeSets(quickActionSets, plugIn, true);
	}

	/**
	 * Adds a set to <code>to</code> and its actions to the commands, and tells the listeners.
	 */
	private void addSet(List<ActionSet> to, ActionSet set, boolean quick) {
		to.add(set);
		addCommands(set, quick);
		for (ActionSetListener listener : actionSetListeners)
			listener.actionSetAdded(set);
	}

	/**
	 * Removes the plug-in's sets from <code>from</code> and their actions from the commands, and
	 * tells the listeners.
	 */
	private void removeSets(List<ActionSet> from, ActivePlugIn plugIn, boolean quick) {
		for (ActionSet set : getSets(from, plugIn)) {
			from.remove(set);
			removeCommands(set, quick);
			for (ActionSetListener listener : actionSetListeners)
				listener.actionSetRemoved(set);
		}
	}

	/**
	 * Returns the sets of <code>from</code> that the plug-in provides.
	 */
	private List<ActionSet> getSets(List<ActionSet> from, ActivePlugIn plugIn) {
		List<ActionSet> sets = new ArrayList<ActionSet>();
		for (ActionSet set : from) {
			if (set.getPlugin() == plugIn)
				sets.add(set);
		}
		return sets;
	}

	/**
	 * Makes each action of the set a command: a quick action a command of its own, any other an
	 * option of the command named by the set's group ID.
	 */
	private void addCommands(ActionSet set, boolean quick) {
		UserAction[] actions = set.getActions();
		for (int i = 0; i < actions.length; i++) {
			Command.Option command = new SimpleCommand((String) actions[i]
					.getValue(UserAction.KEY_CAPTION), (String) actions[i]
					.getValue(UserAction.KEY_TOOL_TIP), true);
			if (quick) {
				commands.put(command.getName(), command);
				commandSet.addCommand(command);
				interpreter.putCommand(new CommandKey(command, null), actions[i]);
			} else {
				Command group = commands.get(set.getGroupID());
				if (group == null) {
					group = new SimpleCommand(set.getGroupID(), "", true);
					commands.put(group.getName(), group);
					commandSet.addCommand(group);
				}
				group.addOption(command);
				interpreter.putCommand(new CommandKey(group, command), actions[i]);
			}
		}
	}

	/**
	 * Removes the commands of the set's actions; a group whose last action goes is removed too.
	 */
	private void removeCommands(ActionSet set, boolean quick) {
		UserAction[] actions = set.getActions();
		for (int i = 0; i < actions.length; i++) {
			String caption = (String) actions[i].getValue(UserAction.KEY_CAPTION);
			if (quick) {
				Command command = commands.remove(caption);
				commandSet.removeCommand(command);
				interpreter.removeCommand(new CommandKey(command, null));
			} else {
				Command group = commands.get(set.getGroupID());
				Command.Option option = group.getOption(caption);
				group.removeOption(option);
				interpreter.removeCommand(new CommandKey(group, option));
				if (group.getOptions().length == 0) {
					commands.remove(group.getName());
					commandSet.removeCommand(group);
				}
			}
		}
	}

	public void addActionGroupListener(ActionSetListener actionSetListener) {
		actionSetListeners.add(actionSetListener);
	}

	public void removeActionGroupListener(ActionSetListener actionSetListener) {
		actionSetListeners.remove(actionSetListener);
	}

	public void encapsulateActions(ActivePlugIn outerPlugIn, ActivePlugIn innerPlugIn) {
		List<ActivePlugIn> inner = encapsulations.get(outerPlugIn);
		if (inner == null) {
			inner = new ArrayList<ActivePlugIn>();
			encapsulations.put(outerPlugIn, inner);
		}
		inner.add(innerPlugIn);
	}

	public void deencapsulateActions(ActivePlugIn outerPlugIn, ActivePlugIn innerPlugIn) {
		List<ActivePlugIn> inner = encapsulations.get(outerPlugIn);
		if (inner != null)
			inner.remove(innerPlugIn);
	}

	public PlugInManager getPlugInManager() {
		return engine.getPlugInManager();
	}

	public void addActivePlugInListener(ActivePlugInListener listener) {
		plugInListeners.add(listener);
	}

	public void removeActivePlugInListener(ActivePlugInListener listener) {
		plugInListeners.remove(listener);
	}

	public Collection<? extends ActivePlugIn> getOpenActivePlugIns() {
		return engine.getActivePlugIns();
	}

	public ActivePlugIn getPlugInInstance(Class<? extends ActivePlugIn> type) {
		return engine.getPlugInInstance(type);
	}

	/**
	 * Activates the plug-in and the plug-ins it requires, and sets each up in the order the
	 * engine activated them. A failure goes to {@link #handleError(String, Throwable)}.
	 * 
	 * @return the active instance, or null if it could not be activated
	 */
	public ActivePlugIn activatePlugIn(Class<? extends ActivePlugIn> type) {
		ActivePlugIn active = engine.getPlugInInstance(type);
		if (active != null)
			return active;

		try {
			for (ActivePlugIn plugIn : engine.activatePlugIn(type)) {
				plugIn.setup(this);
				for (ActivePlugInListener listener : plugInListeners)
					listener.plugInActivated(this, plugIn);
			}
		} catch (PlugInException e) {
			handleError(MessageFormat.format(PlatformTexts
					.getString("DefaultPlatform.ERROR_ACTIVATION"), type.getName(), e
					.getMessage()), e);
			return null;
		}
		return engine.getPlugInInstance(type);
	}

	public void deactivatePlugIn(ActivePlugIn plugIn) {
		for (ActivePlugInListener listener : plugInListeners)
			listener.plugInDeactiviating(this, plugIn);
		removeActionSets(plugIn);
		removeQuickActionSets(plugIn);
		engine.deactivatePlugIn(plugIn);
	}

	/**
	 * Activates each plug-in class named in the auto-load file, one fully qualified name a line;
	 * blank lines and lines starting with <code>#</code> are skipped.
	 */
	@SuppressWarnings("unchecked")
	public void autoActivatePlugIns() {
		File file = getPlugInAutoLoadFile();
		if (file == null || !file.exists())
			return;

		List<String> names;
		try {
			names = RegistryFilePlugInLoader.readClassNames(new FileReader(file));
		} catch (IOException e) {
			handleError(MessageFormat.format(PlatformTexts
					.getString("DefaultPlatform.ERROR_AUTOLOAD_FILE"), file), e);
			return;
		}
		for (String name : names) {
			try {
				// The engine tells a class that is no ActivePlugIn with a PlugInException.
				activatePlugIn((Class<? extends ActivePlugIn>) Class.forName(name, true, engine
						.getClassLoader()));
			} catch (ClassNotFoundException e) {
				handleError(MessageFormat.format(PlatformTexts
						.getString("DefaultPlatform.ERROR_AUTOLOAD_CLASS"), name), e);
			}
		}
	}

	public PlugInLoader getPreferredPlugInLoader(boolean ignoreExtension) {
		return engine.getPreferredPlugInLoader(ignoreExtension);
	}

	/**
	 * Asks the user whether to end the program and shuts down on yes; without a UI it shuts
	 * down at once.
	 */
	public void close() {
		if (ui == null
				|| ui.sendMessage(PlatformTexts.getString("DefaultPlatform.MESSAGE_EXIT"),
						PlatformTexts.getString("DefaultPlatform.TITLE_EXIT"),
						PlatformUI.YES_NO_QUERY) == PlatformUI.YES_OPTION)
			shutDown();
	}

	/**
	 * Deactivates every open plug-in, exits the UI and ends the process.
	 */
	public void shutDown() {
		for (ActivePlugIn plugIn : new ArrayList<ActivePlugIn>(engine.getActivePlugIns()))
			deactivatePlugIn(plugIn);
		if (ui != null)
			ui.exit();
		System.exit(0);
	}

	/**
	 * The working directory.
	 */
	public File getHomeDirectory() {
		return new File(System.getProperty("user.dir"));
	}

	public boolean setUI(PlatformUI ui) {
		if (this.ui != null)
			this.ui.exit();
		this.ui = ui;
		return true;
	}

	/**
	 * Logs the error through the engine's log and shows the message through the UI, if there is
	 * one.
	 */
	public void handleError(String message, Throwable t) {
		engine.getLog().error(message, t);
		if (ui != null)
			ui.sendMessage(message, PlatformTexts.getString("DefaultPlatform.TITLE_ERROR"),
					PlatformUI.NO_QUERY);
	}

}
