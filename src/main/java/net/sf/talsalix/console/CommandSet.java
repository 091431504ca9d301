/*
 * Holds the registered top-level commands and provides the case-insensitive prefix search the
 * parser uses to resolve each word.
 */
package net.sf.talsalix.console;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class CommandSet {

	Set<Command> commands = new HashSet<Command>();

	public CommandSet() {
		super();
	}

	public boolean addCommand(Command c) {
		return commands.add(c);
	}

	public boolean removeCommand(Command c) {
		return commands.remove(c);
	}

	/**
	 * Returns a new array on each call, in the hash set's unspecified order.
	 */
	public Command[] getCommands() {
		return commands.toArray(new Command[commands.size()]);
	}

	/**
	 * Keeps each command whose name starts with the given text, ignoring case, so "LI" matches
	 * "list"; input order is preserved.
	 */
	public static Command[] getCommands(Command[] commands, final String command) {
		return select(commands, new CommandPredicate() {
			public boolean accept(Command c) {
				return c.getName().toUpperCase().startsWith(command.toUpperCase());
			}
		});
	}

	static Command[] select(Command[] commands, CommandPredicate predicate) {
		List<Command> l = new ArrayList<Command>();
		for (int i = 0; i < commands.length; i++) {
			Command c = commands[i];
			if (predicate.accept(c))
				l.add(c);
		}
		return l.toArray(new Command[l.size()]);
	}

	static interface CommandPredicate {
		boolean accept(Command c);
	}

}
