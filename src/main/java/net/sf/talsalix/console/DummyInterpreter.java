/*
 * Prints the command and its option names joined by spaces, then " passed.", and always reports OK
 * without running anything.
 */
package net.sf.talsalix.console;

public class DummyInterpreter implements CommandInterpreter {

    public DummyInterpreter() {
        super();
    }

    public byte interpret(Command c, Command.Option[] opts) {
        String str = c.getName();
        for (int i = 0; i < opts.length; i++)
            str += " " + opts[i].getName();
        System.out.println(str + " passed.");
        return CommandInterpreter.OK;
    }

}
