package net.sf.talsalix.actions;

/**
 * Interface to a class which represents an <i>UserAction</i> command for
 * the use in a <i>PlatformUI</i>.
 *
 * @see net.sf.talsalix.ui.PlatformUI
 */
public interface UserAction {

    /** Constant for looking up the <i>caption</i> of an <i>UserAction</i>. */
    public static final String KEY_CAPTION =
        "net.sf.talsalix.UserAction.caption";

    /** Constant for looking up the <i>tool tip</i> of an <i>UserAction</i>. */
    public static final String KEY_TOOL_TIP =
        "net.sf.talsalix.UserAction.tooltip";

    /** Called to execute the action. */
    public void execute();

    /**
     * Return the value of a <i>UserAction</i> property as <i>Object</i>.
     *
     * @param key The key/ID for the requested property value.
     *
     * @return The value of the property or <code>null</code> if the property
     *     was not found.
     */
    public abstract Object getValue( String key );

    /**
     * Returns <code>true</code> if the <i>UserAction</i> is enabled and ready
     * for being executed.
     *
     * @return <code>true</code> if the Action is enabled..
     */
    public boolean isEnabled();

    /**
     * Sets the <i>UserAction</i> enabled state for being execution. An enabled
     * action logically is bound to an applicable object as "open" or
     * "present"; action.isEnabled() == false actions should be "invisible".
     *
     * @param enabled  The new Enabled state.
     */
    public void setEnabled( boolean enabled );
    
    /**
     * Register a <i>EnabledStateChangeListener</i> to be triggered if the
     * <code>isEnabled()</code> state changes.
     * 
     * @param listener The {@link EnabledStateChangeListener} to be
     *                 registered.
     */
    public void addEnabledStateChangeListener( EnabledStateChangeListener listener );
    
    /**
     * Removes a <i>EnabledStateChangeListener</i>.
     * 
     * @param listener The {@link EnabledStateChangeListener} to be
     *                 removed.
     */
    public void removeEnabledStateChangeListener( EnabledStateChangeListener listener );

}
