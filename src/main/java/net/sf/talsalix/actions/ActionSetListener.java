package net.sf.talsalix.actions;

/**
 * Listener to changes on <i>ActionSet</i>s.
 *
 * @see ActionSet
 */
public interface ActionSetListener {

    /**
     * Called when an <i>ActionSet</i> has been added.
     * 
     * @param actionSet The <i>ActionSet</i> that was added.
     */
    public void actionSetAdded( ActionSet actionSet );

    /**
     * Called when an <i>ActionSet</i> has been removed.
     * 
     * @param actionSet The <i>ActionSet</i> that was removed.
     */
    public void actionSetRemoved( ActionSet actionSet );

}
