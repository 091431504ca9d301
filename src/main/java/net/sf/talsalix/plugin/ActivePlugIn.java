package net.sf.talsalix.plugin;

import java.util.Map;

import net.sf.talsalix.Platform;

/**
 * Interface for the plug in core classes (extended for different purposes).
 * Every new plugin should at least implement one of this interface.
 */
public interface ActivePlugIn extends PlugIn
{
	/**
	 * Returns the PlugInRequirements of this plugin, as a Map
	 * with requirement type IDs as keys 
	 */
	public Map<String, String> getPlugInRequirements();
	
	/**
	 * Allocates the plug in resources and performs all necessary steps
	 * to initialize the plugin and prepare it for its use. Plugins with
	 * parameters will use method from the parent interface to supply
	 * the values and this method will become specialized to perform
	 * the initialization.
	 */
	public void setup(Platform pf) throws PlugInException;
	
	/**
	 * Releases the plugin resources and performs necessary post-release
	 * clean-up. The plugin cannot be re-used after calling this method.
	 * This method can be called from a thread different from the one that
	 * called setup().
	 * 
	 * @return <code>false</code> if teardown was unsuccessful
	 */
	public boolean teardown();
	
	/**
	 * Returns a plug in version in string format, e.g. 1.1.0
	 * 
	 * @return a plug in version in string format, null if unknown
	 */
	public String getVersion();
}
