package net.sf.talsalix;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * A program started in a JVM of its own, on the tests' class path, in a working directory of the
 * test's, with its user preferences kept there too.
 */
public class ChildJvm {

	final Process process;
	final StringBuffer output = new StringBuffer();
	int searchedTo;

	public ChildJvm(File dir, String... mainAndArgs) throws IOException {
		this(dir, javaCommand(dir, mainAndArgs));
	}

	static List<String> javaCommand(File dir, String... mainAndArgs) {
		List<String> command = new ArrayList<String>(Arrays.asList(
				new File(System.getProperty("java.home"), "bin/java").getPath(),
				"-Djava.util.prefs.userRoot=" + new File(dir, ".prefs").getAbsolutePath(),
				"-cp", System.getProperty("java.class.path")));
		command.addAll(Arrays.asList(mainAndArgs));
		return command;
	}

	/** Starts any command, such as a launch script, in the directory. */
	public ChildJvm(File dir, List<String> command) throws IOException {
		process = new ProcessBuilder(command).directory(dir).redirectErrorStream(true).start();
		Thread reader = new Thread() {
			public void run() {
				try {
					Reader in = new InputStreamReader(process.getInputStream());
					char[] buffer = new char[1024];
					int read;
					while ((read = in.read(buffer)) > 0)
						output.append(buffer, 0, read);
				} catch (IOException e) {
					output.append(e);
				}
			}
		};
		reader.setDaemon(true);
		reader.start();
	}

	/** Waits until the text is printed after what the last wait found. */
	public void waitFor(String text) throws InterruptedException {
		for (int i = 0; i < 400; i++) {
			int at = output.indexOf(text, searchedTo);
			if (at >= 0) {
				searchedTo = at + text.length();
				return;
			}
			Thread.sleep(50);
		}
		throw new AssertionError("'" + text + "' never came:\n" + output);
	}

	/** Types a line, a moment after the prompt, as a person does. */
	public void type(String line) throws Exception {
		Thread.sleep(100);
		process.getOutputStream().write((line + "\n").getBytes());
		process.getOutputStream().flush();
	}

	public int exitCode() throws InterruptedException {
		if (!process.waitFor(30, TimeUnit.SECONDS)) {
			process.destroy();
			throw new AssertionError("The program did not end:\n" + output);
		}
		// Lets the reader take the last output.
		Thread.sleep(100);
		return process.exitValue();
	}

	public String output() {
		return output.toString();
	}
}
