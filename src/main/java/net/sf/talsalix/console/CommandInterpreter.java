/*
 * Contract for running a parsed command, returning one of four byte result codes to the parser.
 */
package net.sf.talsalix.console;

import net.sf.talsalix.console.Command.Option;

public interface CommandInterpreter {

	static final byte OK = 1;
	static final byte INCOMPLETE = 0;
	static final byte PARSE_ERROR = -1;
	static final byte EXECUTION_ERROR = -2;

	byte interpret(Command command, Option[] options);

}
