package net.sf.talsalix.actions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Partial implementation of the <i>UserAction</i> to reduce implementation
 * effort.
 *
 * @see net.sf.talsalix.actions.UserAction
 */
public abstract class AbstractUserAction implements UserAction {

    /** The properties of the <i>UserAction</i>. */
    protected Map<String, Object> properties = new HashMap<String, Object>();
    /** The current enabled state of the Action. */
    protected boolean enabled = true;
    
    /** Enabled state changes to be notified about. */
    protected List<EnabledStateChangeListener> listeners =
        new ArrayList<EnabledStateChangeListener>();

    /**
     * Constructs a new <i>UserAction</i> with the setting of the caption
     * and the tool tip text.
     *
     * @param caption  The caption for use in the <i>GUI</i> of the Action.
     * @param toolTip  The text for the tool tip.
     */
    public AbstractUserAction( String caption, String toolTip ) {

        super();
        // Caption and tool tip live in the same map as other properties, so putValue with
        // KEY_CAPTION or KEY_TOOL_TIP overwrites them.
        properties.put( KEY_CAPTION, caption );
        properties.put( KEY_TOOL_TIP, toolTip );
    }

    /**
     * Return the value of a <i>UserAction</i> property as <i>Object</i>.
     *
     * @param key The key/ID for the requested property value.
     *
     * @return The value of the property or <code>null</code> if the property
     *     was not found.
     */
    public Object getValue( String key ) {

        return properties.get( key );
    }

    /**
     * Sets the value of a <i>UserAction</i> property.
     *
     * @param key    The key/ID for the requested property value.
     * @param value  The new property value.
     */
    public void putValue( String key, Object value ) {

        properties.put( key, value );
    }

    /**
     * Returns <code>true</code> if the <i>UserAction</i> is enabled and ready
     * for being executed.
     *
     * @return <code>true</code> if the Action is enabled..
     */
    public boolean isEnabled() {

        return this.enabled;
    }

    /**
     * Sets the <i>UserAction</i> enabled state for being execution. An enabled
     * action logically is bound to an applicable object as "open" or
     * "present"; action.isEnabled() == false actions should be "invisible".
     *
     * @param enabled  The new Enabled state.
     */
    public void setEnabled( boolean enabled ) {

        // Listeners are notified on every call, even when the new state equals the old one.
        this.enabled = enabled;
        fireEnabledStateChange();
    }

    /**
     * Notify the changed state to the
     * {@link #listeners}.
     */
    protected void fireEnabledStateChange() {

        // This iterates the live list. A listener that adds or removes a listener inside
        // enabledStateChanged makes the ArrayList iterator throw ConcurrentModificationException.
        Iterator<EnabledStateChangeListener> i = listeners.iterator();
        while ( i.hasNext() ) {
            EnabledStateChangeListener est = i.next();
            est.enabledStateChanged( this );
        }
    }

    /**
     * Register a <i>EnabledStateChangeListener</i> to be triggered
     * if the <code>isEnabled()</code> state changes.
     *
     * @param listener  The {@link EnabledStateChangeListener} to be
     *                  registered.
     */
    @Override
    public void addEnabledStateChangeListener( EnabledStateChangeListener
            listener ) {

        // The same listener can be added twice and is then notified twice. Removing it once drops
        // only the first occurrence.
        this.listeners.add( listener );
    }

    /**
     * Removes a <i>EnabledStateChangeListener</i>.
     *
     * @param listener  The {@link EnabledStateChangeListener} to be
     *                  removed.
     */
    @Override
    public void removeEnabledStateChangeListener( EnabledStateChangeListener
            listener ) {

        this.listeners.remove( listener );
    }
}
