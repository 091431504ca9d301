package net.sf.talsalix.plugin;

import net.sf.talsalix.data.DataHolder;

/**
 * A plug-in that takes parameters: it is the DataHolder of its own parameters, so a UI can ask
 * for them and store the answers in it.
 * 
 * @see net.sf.talsalix.ui.PlatformUI#selectPlugIn(String, String)
 */
public interface ParameterPlugIn extends PlugIn, DataHolder {
}
