package net.sf.talsalix.plugin;

/**
 * Helpers for plug-ins.
 */
public class PlugInUtils {

	private PlugInUtils() {
		super();
	}

	/**
	 * Returns a short description of a plug-in: its class name without the package.
	 * 
	 * @param plugIn	a PlugIn
	 * @return the class name without the package
	 */
	public static String getBriefDescription(PlugIn plugIn) {
		String name = plugIn.getClass().getName();
		return name.substring(name.lastIndexOf('.') + 1);
	}
}
