package net.sf.talsalix.ui;

import java.io.File;
import java.util.List;

import javax.swing.filechooser.FileFilter;

import net.sf.talsalix.data.DataHolder;

/**
 * Provides an abstract UI object used by the platform to send messages
 * and query data from the user
 */
public interface PlatformUI
{
	/**
	 * Message sent to the user as a result of input request.
	 * 
	 * <b>YES:</b> if user selected yes option
	 * <b>NO:</b> if user selected no option
	 * <b>CANCEL:</b> if user selected cancel option
	 */
	public byte YES_OPTION = 1, NO_OPTION = 0, CANCEL_OPTION = -1;
	
	/**
	 * Requested type of user input.
	 * 
	 * <b>NO_QUERY:</b> acknowledge only, YES_OPTION is returned as a result
	 * <b>YES_NO_QUERY:</b> (Y)es or (N)o
	 * <b>YES_NO_CANCEL_QUERY:</b> (Y)es or (N)o or (C)ancel
	 */
	public byte NO_QUERY = 0, YES_NO_QUERY = 1, YES_NO_CANCEL_QUERY = 2;
	
	/**
	 * Sends an output message to the user and optionally asks for 
	 * a short input to the same dialog
	 * 
	 * @param message Message to send
	 * @param messageTitle Short title of the message
	 * @param responseType One of NO_QUERY, YES_NO_QUERY or YES_NO_CANCEL_QUERY
	 * @return One of YES_OPTION, NO_OPTION or CANCEL_OPTION
	 */
	public byte sendMessage(String message, String messageTitle, byte responseType);
	
	/**
	 * Sends an output where each line consists of Strings from a list
	 */
	public byte sendMessage(List<?> message, String messageTitle, byte responseType);
	
	/**
	 * Queries user for an existing file
	 * 
	 * @param filter A filter for filename auto completion (may not be used)
	 * @param defaultFile File shown by default
	 * @param caption Task description
	 * 
	 * @return File selected
	 */
	public File selectFile(FileFilter filter, File defaultFile, String caption);
	
	/**
	 * Queries user for an existing directory
	 * 
	 * @param defaultDir Directory shown by default
	 * @param caption Task description
	 * 
	 * @return Existing selected directory
	 */
	public File selectDir(File defaultDir, String caption);
	
	/**
	 * Queries user for multiple existing files
	 * 
	 * @param filter A filter for filename auto completion (may not be used)
	 * @param caption Task description
	 * 
	 * @return Files selected
	 */
	public File[] selectFiles(FileFilter filter, String caption);
	
	/**
	 * Queries user for a save file, which may not exists.
	 * AutoSuffix should be handled where possible: if given, resulting
	 * file name (without path) should be changed so that it automatically
	 * ends in the autoSuffix value.
	 * 
	 * @param filter A filter for filename auto completion (may not be used)
	 * @param defaultFile File shown by default
	 * @param caption Task description
	 * @param autoSuffix File suffix that should always be appended (may not be used)
	 * 
	 * @return File selected
	 */
	public File selectSaveFile(FileFilter filter, File defaultFile, String caption, String autoSuffix);
	
	/**
	 * Queries user for data and provides her/him with a reasonable
	 * choice of input methods. Data should be stored to the passed
	 * DataHolder.
	 * 
	 * @param dh DataHolder to store the user input to
	 * @param title Short general description of the requested data
	 * 
	 * @return true if user did input data,
	 *         false if user canceled the data input
	 */
	public boolean inputData(DataHolder dh, String title);
	
	/**
	 * Displays a dialog where a plug in can be selected
	 * 
	 * @param title General message about the selection
	 * @param typeID Type ID of the plug-in to select
	 * 
	 * @return instantiated plugIn that has been succesfully parameterized
	 * or null if no PlugIn was selected
	 */
	public Object selectPlugIn(String title, String typeID);

  	/**
	 * Displays a dialog where a plug in can be selected
	 * 
	 * @param title General message about the selection
	 * @param plugInClasses PlugIn class objects to choose from
	 * 
	 * @return instantiated plugIn that has been succesfully parameterized
	 * or null if no PlugIn was selected
	 */
  	public Object selectPlugIn(String title, List<Class<?>> plugInClasses);
  	
  	/**
	 * Returns the current directory
	 * 
	 * @return current directory the user is working in
	 */
	public File getCurrentPath();

	/**
	 * Exits the UI when Platform.exit() is called
	 */
	public void exit();
}
