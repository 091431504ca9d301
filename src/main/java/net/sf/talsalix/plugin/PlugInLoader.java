package net.sf.talsalix.plugin;

import java.util.List;

/**
 * Finds the plug-in classes that a plug-in manager can see.
 * 
 * @see PlugInManager#loadPlugIns(PlugInLoader, boolean)
 */
public interface PlugInLoader {

	/**
	 * Loads the plug-in classes that this loader can see. A class that can't be loaded is not a
	 * failure: a message that tells of it is added to <code>messages</code> and the others
	 * still load.
	 * 
	 * @param messages	receives one message for each class that could not be loaded
	 * @return the loaded classes
	 * @throws PlugInException	if the loader can't look for plug-ins at all
	 */
	public List<Class<?>> loadPlugInClasses(List<String> messages) throws PlugInException;
}
