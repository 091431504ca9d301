/*
 * Gives the input reader and the output and error streams that ConsoleUI reads lines from and
 * prints to.
 */
package net.sf.talsalix.ui.console;

import java.io.PrintStream;
import java.io.Reader;

public interface Console
{
	public Reader getIn();
	public PrintStream getOut();
	public PrintStream getErr();
}
