package net.sf.talsalix.plugin;

import java.util.List;

/**
 * Knows the plug-in types and the plug-in classes that are available.
 */
public interface PlugInManager {

	/**
	 * Registers a plug-in type under an ID, before or after plug-ins are loaded.
	 * 
	 * @param typeID		the ID that {@link #getPlugInList(String)} is asked with
	 * @param type			the class or interface that the plug-ins of this type implement
	 * @param description	a text that describes the type
	 */
	public void registerPlugInType(String typeID, Class<?> type, String description);

	/**
	 * Loads the plug-in classes that a loader finds.
	 * 
	 * @param loader	the PlugInLoader to ask
	 * @param clear		<code>true</code> to forget the classes loaded before
	 * @return the loader's messages about classes that could not be loaded
	 * @throws PlugInException	if the loader fails as a whole
	 */
	public List<String> loadPlugIns(PlugInLoader loader, boolean clear) throws PlugInException;

	/**
	 * Lists the loaded plug-in classes of a registered type.
	 * 
	 * @param typeID	the ID the type was registered under
	 * @return the loaded classes assignable to the type
	 * @throws PlugInException	if no type is registered under typeID
	 */
	public List<Class<?>> getPlugInList(String typeID) throws PlugInException;
}
