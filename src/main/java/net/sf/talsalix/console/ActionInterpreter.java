/*
 * Runs the action registered for the exact command and option names the parser resolved. Callers
 * register actions under a CommandKey, which is a command plus up to two options. interpret builds
 * a key of the same shape from the parsed options, looks it up in a sorted map and executes the
 * match. Keys compare by name only, so any Command or Option object with the right name finds the
 * entry.
 */
package net.sf.talsalix.console;

import java.util.Map;
import java.util.TreeMap;

import net.sf.talsalix.actions.UserAction;
import net.sf.talsalix.console.Command.Option;

public class ActionInterpreter implements CommandInterpreter {

	/**
	 * Lookups go through CommandKey.compareTo rather than equals, since this is a TreeMap; putting
	 * the same key twice replaces the earlier action.
	 */
	protected Map<CommandKey, UserAction> commandMap = new TreeMap<CommandKey, UserAction>();

	public ActionInterpreter() {
		super();
	}

	public void putCommand(CommandKey key, UserAction action) {
		commandMap.put(key, action);
	}

	public void removeCommand(CommandKey key) {
		commandMap.remove(key);
	}

	public static class CommandKey implements Comparable<CommandKey> {
		Command command;
		Option option1, option2;

		public CommandKey(Command command, Option option) {
			this(command, option, null);
		}

		public CommandKey(Command command, Option option, Option subOption) {
			this.command = command;
			this.option1 = option;
			this.option2 = subOption;
		}

		public boolean equals(Object obj) {
			if (obj instanceof CommandKey) {
				CommandKey key = (CommandKey) obj;
				if (!key.command.getName().equals(command.getName()))
					return false;
				if (key.option1 == null && option1 == null)
					return true;
				if (key.option1 == null || option1 == null)
					return false;
				if (!key.option1.getName().equals(option1.getName()))
					return false;
				if (key.option2 == null && option2 == null)
					return true;
				if (key.option2 == null && option2 != null)
					return false;
				if (option2 != null && key.option2.getName().equals(option2.getName()))
					return true;
			}
			return false;
		}

		/**
		 * Orders keys by command name, then first option, then second. Each name is ordered
		 * descending, because the argument's name is compared to this one's: with this "list" and
		 * key "run" the result is positive. A missing option sorts after a present one. Lookup
		 * only needs the order to be consistent.
		 */
		public int compareTo(CommandKey key) {
			int res1 = key.command.getName().compareTo(command.getName());
			if (res1 != 0)
				return res1;
			if (key.option1 == null) {
				if (option1 == null)
					return 0;
				else
					return -1;
			}
			if (option1 == null)
				return 1;
			int res2 = key.option1.getName().compareTo(option1.getName());
			if (res2 != 0)
				return res2;
			if (key.option2 == null) {
				if (option2 == null)
					return 0;
				else
					return -1;
			}
			if (option2 == null)
				return 1;
			return key.option2.getName().compareTo(option2.getName());
		}

	}

	public byte interpret(Command command, Option[] options) {
		if (options.length == 2) {
			System.out.println("Parsing: " + command.getName() + ", "
					+ options[0].getName() + ", " + options[1].getName());
			// Names must match exactly and with the same case. Resolved options carry their full
			// names, while a VariableOption carries the typed text, so only that exact text finds
			// an action.
			CommandKey key = new CommandKey(command, options[0], options[1]);
			UserAction action = commandMap.get(key);
			if (action == null)
				return CommandInterpreter.PARSE_ERROR;
			action.execute();
			return CommandInterpreter.OK;
		} else if (options.length == 1) {
			CommandKey key = new CommandKey(command, options[0]);
			UserAction action = commandMap.get(key);
			if (action == null)
				return CommandInterpreter.PARSE_ERROR;
			action.execute();
			return CommandInterpreter.OK;
		} else if (command.getOptions().length == 0) {
			CommandKey key = new CommandKey(command, null);
			UserAction action = commandMap.get(key);
			if (action == null)
				return CommandInterpreter.PARSE_ERROR;
			action.execute();
			return CommandInterpreter.OK;
		} else
			return CommandInterpreter.INCOMPLETE;
	}

}
