package net.sf.talsalix.console;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import net.sf.talsalix.actions.AbstractUserAction;
import net.sf.talsalix.console.ActionInterpreter.CommandKey;
import net.sf.talsalix.console.Command.Option;

import org.junit.Test;

public class ActionInterpreterTest {

	final List<String> ran = new ArrayList<String>();

	AbstractUserAction action(final String name) {
		return new AbstractUserAction(name, "") {
			public void execute() {
				ran.add(name);
			}
		};
	}

	@Test
	public void keysOfOneCommandWithMoreOrFewerOptionsAreToldApart() {
		ActionInterpreter interpreter = new ActionInterpreter();
		SimpleCommand x = new SimpleCommand("x", "", true);
		SimpleCommand a = new SimpleCommand("a", "", true), b = new SimpleCommand("b", "", true);
		interpreter.putCommand(new CommandKey(x, a, b), action("x a b"));
		interpreter.putCommand(new CommandKey(x, a), action("x a"));
		interpreter.putCommand(new CommandKey(x, null), action("x"));

		assertEquals(CommandInterpreter.OK, interpreter.interpret(x, new Option[] { a }));
		assertEquals(CommandInterpreter.OK, interpreter.interpret(x, new Option[] { a, b }));
		assertEquals(CommandInterpreter.OK, interpreter.interpret(x, new Option[0]));
		assertEquals(CommandInterpreter.PARSE_ERROR, interpreter.interpret(x, new Option[] { b }));
		assertEquals("[x a, x a b, x]", ran.toString());
	}
}
