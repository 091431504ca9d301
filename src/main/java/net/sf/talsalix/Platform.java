package net.sf.talsalix;

import java.io.File;
import java.io.PrintStream;
import java.util.Collection;
import java.util.List;
import java.util.prefs.PreferenceChangeListener;
import java.util.prefs.Preferences;

import net.sf.talsalix.actions.ActionSet;
import net.sf.talsalix.actions.ActionSetListener;
import net.sf.talsalix.log.ErrorHandler;
import net.sf.talsalix.plugin.ActivePlugIn;
import net.sf.talsalix.plugin.PlugInLoader;
import net.sf.talsalix.plugin.PlugInManager;
import net.sf.talsalix.prefs.EntryDescriptor;
import net.sf.talsalix.prefs.PreferencesEntryTree;
import net.sf.talsalix.task.Task;
import net.sf.talsalix.task.TaskListener;
import net.sf.talsalix.ui.PlatformUI;

/**
 * This interface defines the core functionality of <i>Another
 * <b>Appto</b>ols</i> <b>I</b>mplementation. The <i>platform</i> applications
 * are written in <i>NetBeans</i> style. Each application implements the
 * <i>net.sf.talsalix.Platform</i> interface using an independent implementation
 * and will be launched by <i>AppTools</i>. The <i>Platform</i> interface
 * supports UI-less applications as well as applications with graphical or
 * (designated hardware) special user interfaces.
 */
public interface Platform extends ErrorHandler {

    /**
     * Add entries to the <i>PreferencesEntryTree</i>. The group might be a
     * logical group (like <i>boolean</i> or <i>int</i>) or a functional grouping
     * (like <i>Passwords</i> or <i>First Time Opening</i>). A name of the
     * groups it not relevant for the data model of the tree but for the views
     * that visualize the tree.
     *
     * @param entryDescriptors          One or more new entry.
     * @param groupName                 The group definition that the entries are
     *                                  added to.
     * @param preferenceChangeListener  An optional listener to be notified of
     *                                  changes of the entries. The component
     *                                  that registers the entries has to ensure
     *                                  that the listener is removed when
     *                                  released. Entry changes from within the
     *                                  part (like edit settings) are not
     *                                  automatically fired to this listener.
     */
    public void addPreferenceEntries( EntryDescriptor[] entryDescriptors,
                                      String groupName,
                                      PreferenceChangeListener preferenceChangeListener );

    /**
     * Removes entries from the <i>PreferencesEntryTree</i>. An optional
     * {@link PreferenceChangeListener} can be removed too.
     *
     * @param entryDescriptors          One or more new entry.
     * @param group                     The group definition that the entries
     *                                  are removed from.
     * @param preferenceChangeListener  An optional listener to be notified of
     *                                  changes of the entries. The component
     *                                  that registers the entries has to ensure
     *                                  that the listener is removed when
     *                                  released. Entry changes from within the
     *                                  part (like edit settings) are not
     *                                  automatically fired to this listener.
     */
    public void removePreferenceEntries( EntryDescriptor[] entryDescriptors,
                                         String group,
                                         PreferenceChangeListener preferenceChangeListener );

    /**
     * Returns an instance of <i>UserPreferences</i> that can be used to store
     * user-related settings.
     *
     * @return The <i>user</i> based <i>UserPreferences</i>.
     */
    public Preferences getUserPreferences();

    /**
     * Returns an instance of the active <i>EntryTree</i>.
     *
     * @return The active entry tree.
     */
    public PreferencesEntryTree getPreferencesEntries();

    /**
     * Returns a <i>File</i> that can load all <i>PlugIn</i>s
     * automatically on startup.
     *
     * @return The auto load <i>File</i>.
     */
    public File getPlugInAutoLoadFile();

    /**
     * Run/instantiate a given <i>Task</i>.
     *
     * @param task  The task to be started.
     */
    public void runTask( Task task );

    /**
     * Register a listener to the tasks managed by the platform.
     *
     * @param listener  The listener to be registered.
     */
    public void addTaskListener( TaskListener listener );

    /**
     * Remove a listener to the tasks managed by the platform.
     *
     * @param listener  The listener to be removed.
     */
    public void removeTaskListener( TaskListener listener );

    /**
     * Returns the <i>UI</i> assigned to the <i>Platform</i> or <code>null</code>
     * if the <i>Platform</i> does not use a graphical user interface.
     *
     * @return The <i>UI</i> for the <i>Platform</i>.
     */
    public PlatformUI getUI();

    /**
     * Can be called by a third party application or PlugIn to trigger the
     * Platform. The command can have command line-like syntax and will be
     * processed by the Platform. The childs (= launched by the parent) of each
     * Platform can be bypassed with the command and can trigger the parents to
     * perform the same action. If a Platform cannot process the command it has
     * to throw an UnsupportedOperationException and print a message to the
     * stream provided.
     *
     * @param command      The command to be executed.
     * @param out          The writer to be used to print trace/helpful
     *                     information.
     */
    public void sendCommand( String command, PrintStream out);

    /**
     * Return a list of <i>ActionSets</i> available for use in the user
     * interface. All elements of the returned <i>List</i> must be of <i>type
     * </i>ActionSet.
     *
     * @return All registered action sets.
     *
     * @see ActionSet
     */
    public List<ActionSet> getAllActionSets();

    /**
     * Returns a <i>List</i> of <i>ActionGroups</i> that this <i>ActivePlugIn</i>
     * provides.
     *
     * @param plugIn  The <i>ActivePlugIn</i> to returns the context specific
     *                actions for.
     * @return The actions the PlugIn provides.
     */
    public List<ActionSet> getActionSets( ActivePlugIn plugIn );

    /**
     * Called by an <i>ActivePlugIn</i> to register an <i>ActionSet</i> with the
     * <i>PlugInManager</i>. All <i>ActionSetListener</i>s registered are
     * notified.
     *
     * @param actionSet  The ActionSet including the owner, the group ID and the set of {@link net.sf.talsalix.actions.UserAction}s to be added.
     *
     * @see #addActionGroupListener( ActionSetListener )
     * @see #getActionSets( ActivePlugIn )
     */
    public void addActionSet( ActionSet actionSet );

    /**
     * Removes all <i>ActionSet</i>s that were provided by the given plugin. All
     * {@link ActionSetListener}s registered are notified. All
     * <i>ActionSets</i> of the <i>ActivePlugIn</i> are removed.
     *
     * @param plugIn  The <i>ActivePlugIn</i> to have the context specfic
     *                actions removed.
     *
     * @see #addActionGroupListener( ActionSetListener )
     * @see #getActionSets( ActivePlugIn )
     */
    public void removeActionSets( ActivePlugIn plugIn );

    /**
     * Called by an <i>ActivePlugIn</i> to register an <i>ActionSet</i> with the
     * <i>PlugInManager</i> for the use as <i>QuickAction</i>.
     *
     * @param actionSet  The ActionSet including the owner, the group ID and the
     *                   set of {@link net.sf.talsalix.actions.UserAction}s to be added.
     *
     * @see #addActionGroupListener( ActionSetListener )
     * @see #getQuickActionSets( ActivePlugIn )
     */
    public void addQuickActionSet( ActionSet actionSet );

    /**
     * Returns a <i>List</i> of <i>ActionSets</i> that provides its actions as
     * <i>QuickActions</i>.
     *
     * @param plugIn  The <i>ActivePlugIn</i> to returns the context specific
     *                actions for.
     *
     * @return The actions the PlugIn provides.
     */
    public List<ActionSet> getQuickActionSets( ActivePlugIn plugIn );

    /**
     * Removes the quick <i>ActionSet</i>s that were provided by the given
     * plugin.
     *
     * @param plugIn  The <i>ActivePlugIn</i> to have the quick actions removed.
     *
     * @see #getQuickActionSets( ActivePlugIn )
     */
    public void removeQuickActionSets( ActivePlugIn plugIn );

    /**
     * Registers a new <i>ActionSetListener</i>.
     *
     * @param actionSetListener  The new listener.
     *
     * @see #removeActionGroupListener( ActionSetListener )
     */
    public void addActionGroupListener( ActionSetListener actionSetListener );

    /**
     * Removes an <i>ActionSetListener</i>.
     *
     * @param actionSetListener  The listener to be removed.
     *
     * @see #addActionGroupListener( ActionSetListener )
     */
    public void removeActionGroupListener( ActionSetListener actionSetListener );

    /**
     * Adds a direct encapsulation of a plugin by another.
     *
     * @param outerPlugIn  The outer <i>ActivePlugIn</i>.
     * @param innerPlugIn  The inner <i>ActivePlugIn</i>.
     */
    public void encapsulateActions( ActivePlugIn outerPlugIn,
                                    ActivePlugIn innerPlugIn );

    /**
     * Removes a direct encapsulation of a plugin by another.
     *
     * @param outerPlugIn  The outer <i>ActivePlugIn</i>.
     * @param innerPlugIn  The inner <i>ActivePlugIn</i>.
     */
    public void deencapsulateActions( ActivePlugIn outerPlugIn,
                                      ActivePlugIn innerPlugIn );

    /**
     * Returns the <i>PlugInManager</i> used.
     *
     * @return The current <i>PlugInManager</i>.
     */
    public PlugInManager getPlugInManager();

    /**
     * Registers a <i>ActivePlugInListener</i> to be notified of the events in
     * the lifecycle of registered/used <i>PlugIn</i>s.
     *
     * @param listener  The ActivePlugInListener to be registered.
     */
    public void addActivePlugInListener( ActivePlugInListener listener );

    /**
     * Removes a <i>ActivePlugInListener</i>.
     *
     * @param listener  The ActivePlugInListener to be removed.
     */
    public void removeActivePlugInListener( ActivePlugInListener listener );

    /**
     * Get all open <i>ActivePlugIn</i>s used by the <i>Platform</i>.
     *
     * @return The list of open Plugins.
     */
    public Collection<? extends ActivePlugIn> getOpenActivePlugIns();

    /**
     * Get the original (template) instance of <i>ActivePlugIn</i> to the <code>
     * type</code>.
     *
     * @param type  The type of the <i>PlugIn</i> to look-up.
     *
     * @return An instance of the <i>PlugIn</i> or <code>null</code> if no such
     *         <i>ActivePlugIn</i> exists.
     */
    public ActivePlugIn getPlugInInstance( Class<? extends ActivePlugIn> type );

    /**
     * Instantiates an <i>ActivePlugIn</i> of the given <code>type</code> and
     * coupled the UI so that the Plugin is ready for usage. The model class is
     * initialized, but no model instance is assigned. If there is already an
     * <i>ActivePlugIn</i> of the given <code>type</code> initialized by the
     * Platform, this instance is returned.
     *
     * @param type The type of the <i>PlugIn</i> to be activated.
     *
     * @return The possible instance of the <i>ActivePlugIn</i>.
     */
    public ActivePlugIn activatePlugIn( Class<? extends ActivePlugIn> type );

    /**
     * Closes an <i>ActivePlugIn</i> and unloads it from the Platform.
     *
     * @param plugIn The <i>ActivePlugIn</i> to be close and unloaded.
     */
    public void deactivatePlugIn( ActivePlugIn plugIn );

    /**
     * Auto-activates the <i>ActivePlugIn</i> defined in the Platform.
     */
    public void autoActivatePlugIns();

    /**
     * Returns a preferred <i>PlugInLoader</i> that can be used to load
     * <i>ActivePlugIn</i>s for persistence/support of an additional file
     * extension. If no <i>ActivePlugIn</i> can be loaded for the extension, the
     * default <i>PlugInLoader</i> is used.
     *
     * @param ignoreExtension  <code>false</code> if the <i>PlugInLoader</i>
     *                         should consider the file extension of the file to
     *                         be loaded.
     * @return The <i>PlugInLoader</i> to use.
     */
    public PlugInLoader getPreferredPlugInLoader( boolean ignoreExtension );

    /**
     * Requests (depending on the user input) the <b>Platform</b> to be closed.
     * After confirmation, a call to {@link #shutDown()} is made.
     */
    public void close();

    /**
     * Should not be called directly but only be invoked by the {@link #close()}
     * method. It is called when a Platform should close.
     */
    public void shutDown();

    /**
     * Returns the home directory of the installation. It might be that
     * directories are not the standard directories of the <b>Platform</b>
     * installation but extension directories.
     *
     * @return The home directory.
     */
    public File getHomeDirectory();

    /**
     * Sets the <i>PlatformUI</i> to be used. It is up to the <i>PlatformUI</i>
     * to build itself the framework for the UI-related components. If there
     * already is a <i>PlatformUI</i> assigned to the Platform, it has to be
     * released before disposed. If everything works fine, <code>true</code>
     * will be returned.
     *
     * @param ui  The <i>PlatformUI</i> to be assigned.
     *
     * @return <code>true</code> if the <i>PlatformUI</i> could be assigned.
     */
    public boolean setUI( PlatformUI ui );

}
