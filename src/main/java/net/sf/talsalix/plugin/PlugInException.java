package net.sf.talsalix.plugin;

/**
 * Thrown when a plug-in can't be loaded, listed, instantiated or activated.
 */
public class PlugInException extends Exception {
	private static final long serialVersionUID = 0x01L;

	public PlugInException(String message) {
		super(message);
	}

	public PlugInException(String message, Throwable cause) {
		super(message, cause);
	}

	public PlugInException(Throwable cause) {
		super(cause);
	}
}
