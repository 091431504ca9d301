package net.sf.talsalix;

import net.sf.talsalix.plugin.ActivePlugIn;

/**An interface for classes that need to know when ActivePlugIns are activated and deactivated.*/
public interface ActivePlugInListener {
	/**Called when a plugin is activated.*/
	void plugInActivated(Platform platform, ActivePlugIn api);

	/**Called just before a plugin is undergoing deactivation*/
	void plugInDeactiviating(Platform platform, ActivePlugIn api);
}
