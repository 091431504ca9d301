package net.sf.talsalix.log;

/**
 * Takes the errors that parts of the platform can't handle themselves.
 */
public interface ErrorHandler {

	/**
	 * Reports an error.
	 * 
	 * @param message	a text for the user
	 * @param t			the cause, may be null
	 */
	public void handleError(String message, Throwable t);
}
