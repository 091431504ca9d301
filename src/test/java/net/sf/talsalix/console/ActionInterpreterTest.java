/*
 * Checks that ActionInterpreter tells apart keys of one command by their full option list, so x, x
 * a and x a b each run their own action, and x b, which has no key, gives a parse error.
 */
package net.sf.talsalix.console;

import static org.junit.Assert.assertEquals;
import static net.sf.talsalix.TestPlugIns.action;

import net.sf.talsalix.TestPlugIns;
import net.sf.talsalix.console.ActionInterpreter.CommandKey;
import net.sf.talsalix.console.Command.Option;

import org.junit.Test;

public class ActionInterpreterTest {

	@Test
	public void keysOfOneCommandWithMoreOrFewerOptionsAreToldApart() {
		// The event list is static and shared, so it is cleared first.
		TestPlugIns.events.clear();
		ActionInterpreter interpreter = new ActionInterpreter();
		SimpleCommand x = new SimpleCommand("x", "", true);
		SimpleCommand a = new SimpleCommand("a", "", true), b = new SimpleCommand("b", "", true);
		interpreter.putCommand(new CommandKey(x, a, b), action("x a b"));
		interpreter.putCommand(new CommandKey(x, a), action("x a"));
		// A null option keys the bare command, which is then interpreted with an empty option
		// array.
		interpreter.putCommand(new CommandKey(x, null), action("x"));

		assertEquals(CommandInterpreter.OK, interpreter.interpret(x, new Option[] { a }));
		assertEquals(CommandInterpreter.OK, interpreter.interpret(x, new Option[] { a, b }));
		assertEquals(CommandInterpreter.OK, interpreter.interpret(x, new Option[0]));
		assertEquals(CommandInterpreter.PARSE_ERROR, interpreter.interpret(x, new Option[] { b }));
		assertEquals("[ran x a, ran x a b, ran x]", TestPlugIns.events.toString());
	}
}
