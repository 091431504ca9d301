/*
 * Starts the platform from a terminal: a CoreEngine that reads its plug-in path and autoload file
 * from this package's user preferences feeds a DefaultPlatform, whose plug-ins are auto-activated
 * before a ConsoleUI over the standard streams becomes its UI.
 */
package net.sf.talsalix;

import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.Reader;
import java.util.prefs.Preferences;

import net.sf.talsalix.plugin.DefaultPlugInManager;
import net.sf.talsalix.ui.PlatformUI;
import net.sf.talsalix.ui.console.Console;
import net.sf.talsalix.ui.console.ConsoleUI;

public class CommandLineLauncher {

	public static void main(String args[]) {
		CoreEngine e = new CoreEngine(new DefaultPlugInManager(),
				Preferences.userNodeForPackage(CommandLineLauncher.class));

		DefaultPlatform p = new DefaultPlatform(e);
		p.autoActivatePlugIns();

		Console con = new Console() {
			// One reader over standard input is made per console, so every getIn call returns the
			// same reader.
			InputStreamReader reader = new InputStreamReader(System.in);

			public PrintStream getErr() {
				return System.err;
			}

			public PrintStream getOut() {
				return System.out;
			}

			public Reader getIn() {
				return reader;
			}
		};

		PlatformUI ui = new ConsoleUI(p, con);
		p.setUI(ui);
	}
}
