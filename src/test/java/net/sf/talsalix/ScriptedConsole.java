package net.sf.talsalix;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.Reader;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import net.sf.talsalix.ui.console.Console;

/**
 * A console whose reader hands over one typed line at a time, each only after a new prompt was
 * printed, as a person types.
 */
public class ScriptedConsole implements Console {

	final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
	final PrintStream out = new PrintStream(bytes, true);
	final BlockingQueue<String> lines = new LinkedBlockingQueue<String>();
	volatile int handedAt, handed, typed, typedAt;

	final Reader in = new Reader() {
		public int read(char[] buffer, int offset, int length) throws IOException {
			String line;
			try {
				line = lines.take() + "\n";
				handedAt = waitForPrompt().length();
			} catch (InterruptedException e) {
				return -1;
			}
			line.getChars(0, line.length(), buffer, offset);
			handed++;
			return line.length();
		}

		public void close() {
		}
	};

	/**
	 * Waits for a prompt printed after what was handed over last.
	 * 
	 * @return the output up to the prompt
	 */
	String waitForPrompt() throws InterruptedException {
		for (int i = 0; i < 400; i++) {
			String text = output();
			if (text.length() > handedAt
					&& (text.endsWith(">") || text.endsWith(": ") || text.endsWith("? "))) {
				// The prompt is printed just before the console starts waiting for the line.
				Thread.sleep(100);
				return text;
			}
			Thread.sleep(25);
		}
		throw new IllegalStateException("No prompt came:\n" + output());
	}

	public void type(String... typedLines) {
		typedAt = output().length();
		for (String line : typedLines) {
			this.typed++;
			lines.add(line);
		}
	}

	/**
	 * Waits until every typed line was handed over and the console prompts again.
	 * 
	 * @return what was printed since the lines were typed
	 */
	public String awaitPrompt() throws InterruptedException {
		for (int i = 0; i < 400 && handed < typed; i++)
			Thread.sleep(25);
		return waitForPrompt().substring(typedAt);
	}

	public String output() {
		synchronized (bytes) {
			return bytes.toString();
		}
	}

	public Reader getIn() {
		return in;
	}

	public PrintStream getOut() {
		return out;
	}

	public PrintStream getErr() {
		return out;
	}
}
