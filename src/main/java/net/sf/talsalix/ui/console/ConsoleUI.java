package net.sf.talsalix.ui.console;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.filechooser.FileFilter;

import net.sf.talsalix.Platform;
import net.sf.talsalix.data.BooleanDescriptor;
import net.sf.talsalix.data.DataDescriptor;
import net.sf.talsalix.data.DataHolder;
import net.sf.talsalix.data.DataHolderUtils;
import net.sf.talsalix.data.DefaultDataHolder;
import net.sf.talsalix.data.ListSelectionDescriptor;
import net.sf.talsalix.data.OptionDescriptor;
import net.sf.talsalix.data.PlugInClassListSelectionDescriptor;
import net.sf.talsalix.plugin.ParameterPlugIn;
import net.sf.talsalix.plugin.PlugInException;
import net.sf.talsalix.plugin.PlugInUtils;
import net.sf.talsalix.ui.PlatformUI;

import org.apache.commons.beanutils.Converter;

/**
 * A console UI is a simple interface that accepts commands from
 * a console and prints its output there.
 * Files are handled by just asking for the file.
 */
public class ConsoleUI implements PlatformUI {
	File cwd;
	Platform platform;
	Console console;
	Thread commandThread;
	Thread inputThread;
	
	final static byte	WAIT_COMMAND=0,
						WAIT_READ=1,
						BUSY=2,
						EXIT=3;
	
	byte state;
	
	/** Construct a new console Platform UI */
	public ConsoleUI(Platform pf, Console con) 
	{		
		this.platform = pf;	
		// The platform must be set first, because the threads started here report errors through
		// it.
		setConsole(con);
		
		this.cwd = platform.getHomeDirectory();
	}
	
	public void setConsole(Console con)
	{
		// Replacing an attached console with another is rejected; passing null detaches it and
		// stops both threads, and a console attached after that starts them anew.
		if (console != null && con != null)
			throw new UnsupportedOperationException("A console is already " +
			"connected");
			
		console = con;
		
		if (commandThread != null)
			commandThread.interrupt();
		if (inputThread != null)
			inputThread.interrupt();
		if (con == null)
			return;
		
		commandThread = new Thread(new CommandConsumer());
		inputThread = new Thread(new InputConsumer());	
		commandThread.start();	
		inputThread.start();
		state = WAIT_COMMAND;
	}

	/**
	 * Returns a prompt string for user input
	 */
	protected String getPrompt()
	{
		return ">";
	}
		
	private Object monitor = new Object();
	private String input, command;
	
	class InputConsumer implements Runnable
	{
		public void run()
		{
			try {
			inputConsumerLoop();
			} catch (Throwable t) {
				platform.handleError(t.toString(), t);
			}
		}
	}
	
	class CommandConsumer implements Runnable
	{
		public void run()
		{
			try {
			commandConsumerLoop();
			} catch (Throwable t) {
				platform.handleError(t.toString(), t);
			}
		}
	}
	
	public void exit()
	{
		// EXIT is set before notifyAll so every woken waiter sees it and leaves its loop.
		state = EXIT;
		println("Exiting console");
		synchronized(monitor) { monitor.notifyAll(); }
	}
	
	protected void commandConsumerLoop()
	{
		while (state != EXIT) {	
			print(getPrompt());	
			boolean done = false;
			// Waits in a loop because notifyAll also fires for read() answers and exit(), so the
			// command must be rechecked after every wake-up.
			while (!done) {
				synchronized(monitor) {
					try {
						// A line that came before this wait is taken without waiting.
						if (!(state == WAIT_COMMAND && command != null) && state != EXIT)
							monitor.wait();
						if (state == WAIT_COMMAND && command != null)
							done = true;
						if (state == EXIT)
							done = true;
					} catch (InterruptedException ie) {
						// setConsole stops this thread
						return;
					}
				}	
			}
			if (state == EXIT) break;
			// While the command runs, stray lines are rejected unless the command itself calls
			// read().
			state = BUSY;
			
			try {
				platform.sendCommand(command, console.getOut());
			} catch (Exception ex) {
				platform.handleError("Exception during command execution:\n" + ex.toString(), ex);
				ex.printStackTrace(console.getErr());
			}
			// exit() may be called during the command, and resetting to WAIT_COMMAND would then
			// undo it.
			if (state == EXIT) break;
			// Cleared first, so that a line taken once the state allows it is kept.
			command = null;
			state = WAIT_COMMAND;
			
		}
	}
	
	protected void inputConsumerLoop()
	{
		StringBuffer line = new StringBuffer();
		// What a read brought after a newline: the start of the next line.
		String rest = "";
		while (state != EXIT) {
			line.delete(0, line.length());
			boolean nl = false;
			char[] buffer = new char[100];
			while (!nl && state != EXIT) {
				try {
					// Reads at most 60 characters per call, although the buffer holds 100. What is
					// left of the last read is taken first.
					int read = rest.length();
					if (read > 0)
						rest.getChars(0, read, buffer, 0);
					else
						read = console.getIn().read(
							buffer, 0, 60);
					rest = "";
					// At the end of the input, or once setConsole has stopped this thread, there is
					// nothing more to read.
					if (read < 0 || Thread.currentThread().isInterrupted())
						return;
					if (read > 0) {
						String str = new String(buffer, 0, read);
						
						// input may arrive as a sequence of \\uXXXX escapes
						if (str.startsWith("\\u")) {
							StringBuffer buf = new StringBuffer();
							int lineLength = str.length();
							int i = 0;
							for (; i + 6 <= lineLength && str.startsWith("\\u", i); i += 6) {
								char c = (char) Integer.parseInt(
									str.substring(i + 2, i + 6), 16);
								buf.append(c);
							}
							// What follows the escapes, such as the newline, is kept as it is.
							buf.append(str.substring(i));
							str = buf.toString();
						}
						
						int nlindex = str.indexOf("\n");
						// The text before the first newline ends this line; the rest starts the next.
						if (nlindex >= 0) {
							nl = true;							
							line.append(str.substring(0, nlindex));
							rest = str.substring(nlindex + 1);
						} else {
							line.append(str);
						}
					}					
				} catch (IOException e) {	
					platform.handleError(e.toString(), e);
				}
			}
			String inline = line.toString().trim();
			// A blank line or a lone ";" just re-prompts, except while read() is waiting, when
			// even an empty answer is submitted.
			if ((inline.equals(";") || inline.length() == 0) && state != WAIT_READ) {
				print(getPrompt());
			} else {
				submitInput(inline);
			}
		}
		println("Exited console");
	}
		
	protected void submitInput(String line)
	{
		// The current state decides whether a line becomes a command or an answer to read(); while
		// BUSY, lines are dropped.
		switch(state) {
		case WAIT_COMMAND:
			command = line;
			synchronized(monitor) { monitor.notifyAll(); }
			break;
		case WAIT_READ:
			input = line;
			synchronized(monitor) { monitor.notifyAll(); }
			break;
		default:
			println("Console is not ready, ignoring...");
		}
	}
	
	protected String read(String inputPrompt) 
	{
		// The state must be WAIT_READ before the prompt shows and before waiting, or the input
		// thread would drop a line typed at the prompt or hand it over as a command. An exit stays.
		if (state != EXIT)
			state = WAIT_READ;
		if (inputPrompt != null)
			print(inputPrompt);
		
		boolean done = false;
		while (!done) {
			synchronized(monitor) {
				try {
					// An answer that came before this wait is taken without waiting.
					if (!(state == WAIT_READ && input != null) && state != EXIT)
						monitor.wait();
					if (state == WAIT_READ && input != null)
						done = true;
					// exit() ends the read as if an empty line were answered.
					if (state == EXIT)
						return "";
				} catch (InterruptedException ie) {}
			}
		}
		// After the answer is taken, further lines are ignored until the caller returns to
		// waiting.
		state = BUSY;
		String ret = input;
		input = null;
		return ret;
	}

	public byte sendMessage(String message, String messageTitle,
			byte responseType) {
		
		println("-- " + messageTitle + " --");
		println(message);
		switch(responseType) {
		case NO_QUERY: return YES_OPTION;
		case YES_NO_QUERY:
			String answer = read("(Y)es or (N)o? ");
			// Case is ignored, and any answer other than Y counts as No.
			return (answer.toUpperCase().equals("Y") ? YES_OPTION : NO_OPTION);
		case YES_NO_CANCEL_QUERY:
			answer = read("(Y)es, (N)o or (C)ancel? ").toUpperCase();
			// Any answer other than Y or N counts as Cancel.
			return (answer.equals("Y") ? YES_OPTION :
				(answer.equals("N") ? NO_OPTION : CANCEL_OPTION));
		// An unknown response type is treated as Cancel.
		default: 
			return CANCEL_OPTION;
		}
	}
	
	public byte sendMessage(List<?> message, String messageTitle,
			byte responseType) {
		
		println("-- " + messageTitle + " --");
		Iterator<?> i = message.iterator();
		while (i.hasNext()) println("  " + i.next().toString());
		switch(responseType) {
		case NO_QUERY: return YES_OPTION;
		case YES_NO_QUERY:
			String answer = read("(Y)es or (N)o? ");
			return (answer.toUpperCase().equals("Y") ? YES_OPTION : NO_OPTION);
		case YES_NO_CANCEL_QUERY:
			answer = read("(Y)es, (N)o or (C)ancel? ").toUpperCase();
			return (answer.equals("Y") ? YES_OPTION :
				(answer.equals("N") ? NO_OPTION : CANCEL_OPTION));
		default: 
			return CANCEL_OPTION;
		}
	}	

	public File selectFile(FileFilter filter, File defaultFile,
			String caption) {
		// The filter and the default file are not used; the typed text is taken as the path.
		return new File(read(caption + ": "));
	}
	
	public File selectDir(File defaultDir, String caption) {
		return new File(read(caption + ": "));
	}
	
	public File[] selectFiles(FileFilter filter, String caption) {
		String nameString = read(caption + ": ");
		// Names are separated by ";", so "a.txt;b.txt" yields two files.
		String[] names = nameString.split(";");
		File[] files = new File[names.length];
		for (int i = 0; i < files.length; i++)
			files[i] = new File(names[i]);
		return files;
	}

	public File selectSaveFile(FileFilter filter, File defaultFile,
			String caption, String autoSuffix) {
		
		// The auto suffix is not applied here.
		return new File(read(caption + ": "));
	}

	public boolean inputData(DataHolder dh, String title) {
		
		println("-- " + title + " --");
		DataDescriptor[] dds = dh.getDataDescriptors();
		for(int i = 0; i < dds.length; i++) {
			
			String key = dds[i].getKey();			
			Converter 
				toStringConv = DataHolderUtils.getToStringConverter(dds[i]),
				toValueConv = DataHolderUtils.getToValueConverter(dds[i]);
			
			if (toValueConv == null)
				throw new RuntimeException("No Converter found for " + dds[i].getClass());
			
			if (dds[i] instanceof ListSelectionDescriptor) {
				
				Object[] objects = ((ListSelectionDescriptor) dds[i]).getObjects();				
				for (int j = 0; j < objects.length; j++)
					println(j + " - " + toStringConv.convert(String.class, objects[j]));
				
				String str = read(dds[i].getName() + ": ");
				try {
					// A number picks an entry by its index; any other text, or a number outside the
					// list, is stored unchanged.
					int inp = Integer.parseInt(str);
					dh.setData(key, toValueConv.convert(dds[i].getDataType(), objects[inp]));
				} catch (NumberFormatException e) {
					dh.setData(key, str);
				} catch (ArrayIndexOutOfBoundsException e) {
					dh.setData(key, str);
				}					
			} else if (dds[i] instanceof OptionDescriptor) {
				
				String[] objects = ((OptionDescriptor) dds[i]).getOptions();				
				for (int j = 0; j < objects.length; j++)
					println(j + " - " + objects[j]);
				
				String str = read(dds[i].getName() + ": ");
				try {
					int inp = Integer.parseInt(str);
					dh.setData(key, toStringConv.convert(String.class, objects[inp]));
				} catch (NumberFormatException e) {
					dh.setData(key, str);
				} catch (ArrayIndexOutOfBoundsException e) {
					dh.setData(key, str);
				}
				
			} else if (dds[i] instanceof BooleanDescriptor) {
				
				String str = read(dds[i].getName() + " (Y/N)? ");
				// Only "Y", in either case, gives true.
				dh.setData(key, Boolean.valueOf(str.toUpperCase().equals("Y")));
				
			} else {
			
				String str = read(dds[i].getName() + ": ");
				dh.setData(key, str);
				
			}
			
		}
		// Console input cannot be cancelled, so this is always true.
		return true;
	}

	public Object selectPlugIn(String message, String typeID)
	{
		try {
			List<Class<?>> plugInClasses = new ArrayList<Class<?>>(
				platform.getPlugInManager().getPlugInList(typeID));
			return selectPlugIn(message, plugInClasses);
		} catch (PlugInException e) {
			platform.handleError(e.toString(), e);
			return null;
		}
	}
	
	public Object selectPlugIn(String message, List<Class<?>> plugInClasses) {
		
		PlugInClassListSelectionDescriptor<?> dd =
			new PlugInClassListSelectionDescriptor(message, "",
					"PLUGIN", plugInClasses, true);
		
		DataHolder dh = new DefaultDataHolder(new DataDescriptor[] { dd });
		if (!inputData(dh, message))
			return null;
		
		// Text that picks no listed class selects nothing.
		if (!(dh.getData("PLUGIN") instanceof Class))
			return null;
		Class<?> c = (Class<?>) dh.getData("PLUGIN");
		
		try {
			// The chosen class needs a public no-argument constructor; any failure is reported and
			// null is returned.
			Object p = c.newInstance();
			if (p instanceof ParameterPlugIn) {
				ParameterPlugIn pm = (ParameterPlugIn) p;
				inputData(pm, PlugInUtils.getBriefDescription(pm));
			}
			
			return p;
			
		} catch(Throwable t) {
			platform.handleError(t.toString(), t);
			return null;
		}
	}
	
	public File getCurrentPath() {
		
		// Without a working directory this yields null, since an empty path has no parent.
		return cwd == null ? new File("").getParentFile() : cwd;
	}

	public void print(String string)
	{
		// Output is silently dropped while no console is attached.
		if (console != null)
			console.getOut().print(string);
	}
	
	public void println(String string)
	{
		if (console != null)
			console.getOut().println(string);
	}
}
