package net.sf.talsalix.actions;

/**
 * General interface for specific <i>EnabledStateChangeListener</i> to
 * handle changes to the enabled state.
 *
 * @see UserAction
 */
public interface EnabledStateChangeListener {

   /**
    * This method gets called when the enabled state of the
    * <i>UserAction</i> has been changed.
    *
    * @param action The changed <i>UserAction</i>
    */
   public void enabledStateChanged(UserAction action);

}
