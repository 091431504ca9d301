/*
 * Turns a typed console line into a command and its options, echoes the resolved names and hands
 * them to a CommandInterpreter. A localized message is printed for each failure. Each word is
 * prefix-matched, ignoring case, first against the top-level commands and then against the options
 * of the element matched just before it, so options nest. A word that matches nothing becomes a
 * free-text VariableOption when the current element offers a non-strict option. The static helpers
 * format indented help listings.
 */
package net.sf.talsalix.console;

import java.io.PrintStream;

import net.sf.talsalix.PlatformTexts;
import net.sf.talsalix.console.Command.Option;

public class CommandParser {

    CommandSet commands;
    CommandInterpreter interpreter;

    public CommandParser(CommandSet commands, CommandInterpreter interpreter) {
        this.commands = commands;
        this.interpreter = interpreter;
    }

    public void parseCommand(String line, PrintStream console) {
        line = line.trim();
        if (line.length() == 0) {
            console.println(getCommandList(commands.getCommands(), 2));
            return;
        }
        // Runs of spaces split as one, so "run  x" gives ["run", "x"] and no token is empty; an
        // empty token would prefix-match every candidate.
        String[] tokens = line.split(" +");
        int toks = tokens.length;
        if (toks > 0) {
            boolean ok = true;
            Command[] comms = CommandSet.getCommands(commands.getCommands(),
                    tokens[0]);
            // Exactly one match is required. A name that is also the start of another, such as
            // "set" beside "setup", matches both and is reported as ambiguous.
            if (comms.length < 1) {
                console
                        .println(PlatformTexts
                                .getString("CommandParser.MESSAGE_NO_COMMAND"));
                ok = false;
            }
            else if (comms.length <= 1) {
                Command command = comms[0];
                Command last = command;
                // One slot per word after the command. Every slot is filled before interpret runs,
                // since any word that cannot be resolved stops parsing first.
                Option[] options = new Option[toks - 1];
                // The echo is built from full names: with command "list" and option "all", typing
                // "li a" echoes "list all".
                StringBuffer comStr = new StringBuffer(command.getName());
                for (int t = 1; t < toks; t++) {
                    String tok = tokens[t];
                    Command[] opts = CommandSet.getCommands(last.getOptions(),
                            tok);
                    if (opts.length < 1) {
                        if (!hasNonStrictOption(last)) {
                            console
                                    .println(comStr
                                            + " "
                                            + PlatformTexts
                                                    .getString("CommandParser.MESSAGE_NO_OPTION"));
                            ok = false;
                            break;
                        }
                        else {
                            // A VariableOption has no options, so it must be the last word. If
                            // "name" offers a non-strict option, then in "set name foo bar" the
                            // word "foo" becomes free text and "bar" fails with the no-option
                            // message.
                            Option opt = new VariableOption(tok);
                            options[t - 1] = opt;
                            comStr.append(" " + opt.getName());
                            last = opt;
                        }
                    }
                    else if (opts.length > 1) {
                        console
                                .println(comStr
                                        + " "
                                        + PlatformTexts
                                                .getString("CommandParser.MESSAGE_AMBIGUOUS_OPTION"));
                        ok = false;
                        break;
                    }
                    else {
                        Option opt = (Option) opts[0];
                        comStr.append(" " + opt.getName());
                        options[t - 1] = opt;
                        last = opt;
                    }
                }
                if (ok) {
                    console.println(comStr.toString());
                    // The interpreter, not the parser, decides whether the option chain is
                    // complete and whether an action exists for it.
                    int result = interpreter.interpret(command, options);
                    // OK prints nothing more; INCOMPLETE also prints the command's whole option
                    // tree as a hint.
                    switch (result) {
                    case CommandInterpreter.INCOMPLETE:
                        console
                                .println(PlatformTexts
                                        .getString("CommandParser.ERROR_INCOMPLETE_COMMAND"));
                        console.println(getOptionList(command.getOptions(), 2));
                        break;
                    case CommandInterpreter.EXECUTION_ERROR:
                        console
                                .println(PlatformTexts
                                        .getString("CommandParser.ERROR_EXECUTION"));
                        break;
                    case CommandInterpreter.PARSE_ERROR:
                        console
                                .println(PlatformTexts
                                        .getString("CommandParser.ERROR_PARSING_COMMAND"));
                    }
                }
            }
            else {
                console
                        .println(PlatformTexts
                                .getString("CommandParser.MESSAGE_AMBIGUOUS_COMMAND"));
                ok = false;
            }
        }
    }

    /**
     * True when any direct option of c is non-strict, which is what lets an unmatched word be
     * accepted as free text; false for an element with no options.
     */
    static boolean hasNonStrictOption(Command c) {
        Command.Option[] options = c.getOptions();
        boolean has = false;
        for (int i = 0; i < options.length; i++) {
            if (!options[i].isStrict()) {
                has = true;
                break;
            }
        }
        return has;
    }

    /**
     * Each entry is one line made of indent spaces, the name, two tabs and the brief text. Entries
     * follow the array's order, which for CommandSet.getCommands is hash-set order.
     */
    public static String getCommandList(Command[] commands, int indent) {
        StringBuffer str = new StringBuffer();
        for (int i = 0; i < commands.length; i++) {
            for (int j = 0; j < indent; j++)
                str.append(" ");
            str.append(commands[i].getName());
            str.append("\t\t");
            str.append(commands[i].getBrief());
            str.append("\n");
        }
        return str.toString();
    }

    protected static String getCommandDescription(Command c, int indent) {
        StringBuffer str = new StringBuffer();
        for (int j = 0; j < indent; j++)
            str.append(" ");
        str.append(c.getName());
        str.append("\t\t");
        str.append(c.getBrief());
        str.append("\n");
        str.append(getOptionList(c.getOptions(), indent + 2));
        return str.toString();
    }

    /**
     * Recurses into each option's own options with two more spaces per level, so with indent 2 an
     * option at depth d gets 2 + 2d spaces.
     */
    protected static String getOptionList(Option[] options, int indent) {
        StringBuffer str = new StringBuffer();
        for (int i = 0; i < options.length; i++) {
            for (int j = 0; j < indent; j++)
                str.append(" ");
            str.append(options[i].getName());
            str.append("\t\t");
            str.append(options[i].getBrief());
            str.append("\n");
            str.append(getOptionList(options[i].getOptions(), indent + 2));
        }
        return str.toString();
    }

}
