package net.sf.talsalix.actions;

import net.sf.talsalix.plugin.ActivePlugIn;

/**
 * The <i>ActionSet</i> class represents a collection of <i>UserAction</i>
 * commands provided by a <i>PlugIn</i> for a given <i>ActivePlugIn</i>.
 *
 * @see UserAction
 * @see net.sf.talsalix.plugin.PlugIn
 */
public class ActionSet {

    /** The set of <i>UserActions</i> provided. */
    protected UserAction[] actions;
    /** The <i>ActivePlugIn</i> that provides the Action. */
    protected ActivePlugIn plugin;
    /** The group ID of the actions. */
    protected String groupID;
    /** An order of the group; the default is 500. */
    protected int order; 

    /**
     * Defines a new <i>ActionGroup</i> for the given <i>PlugIn</i> and
     * <i>UserAction</i>s and the default <i>order</i> of 500.
     *
     * @param actions  The <i>UserActions</i> to be added
     * @param groupid  A textual group ID.
     * @param plugin   The <i>ActivePlugIn</i> that provides the
     *                 <i>ActionGroup</i>.
     *
     * @see #ActionSet( UserAction[ ], String, ActivePlugIn, int )
     */
    public ActionSet( UserAction[] actions, String groupid,
            ActivePlugIn plugin ) {

        // 500 is the default order for sets created without an explicit order.
        this( actions, groupid, plugin, 500 );
    }

    /**
     * Defines a new <i>ActionGroup</i> for the given <i>PlugIn</i> and
     * <i>UserAction</i>s and a given <i>order</i> within the Group of the
     * default Groups.
     *
     * @param actions  The <i>UserActions</i> to be added
     * @param groupid  A textual group ID.
     * @param plugin   The <i>ActivePlugIn</i> that provides the
     *                 <i>ActionGroup</i>.
     * @param order  An order ID.
     */
    public ActionSet( UserAction[] actions, String groupid,
            ActivePlugIn plugin, int order ) {

        // The array is stored without copying, and getActions returns that same array. Changes
        // made through either reference are visible to every holder of this set.
        this.actions = actions;
        this.groupID = groupid;
        this.plugin = plugin;
        // Any int is accepted as order. Nothing here checks it or its range against other sets.
        this.order = order;
    }

    /**
     * Returns the <i>UserActions</i> that the <i>ActionSet</i> provides.
     *
     * @return The array of <i>UserActions</i>.
     */
    public UserAction[] getActions() {

        return this.actions;
    }

    /**
     * Returns the Group ID of the <i>ActionSet</i>.
     *
     * @return The Group ID.
     */
    public String getGroupID() {

        return this.groupID;
    }

    /**
     * Returns the <i>ActivePlugIn</i> that the <i>ActionSet</i> is assigned to.
     *
     * @return The <i>ActivePlugIn</i> that provides the ActionSet.
     */
    public ActivePlugIn getPlugin() {

        return this.plugin;
    }

    /**
     * Returns the order if the ActionSet.
     *
     * @return The order the ActionSet should be presented.
     */
    public int getOrder() {

        return this.order;
    }

}
