/*
 * Describes a named command with brief text and a nested tree of options, each itself a command.
 */
package net.sf.talsalix.console;

public interface Command {

	String getName();

	String getBrief();

	Option[] getOptions();

	Option getOption(String id);

	void addOption(Option option);

	void removeOption(Option option);

	public static interface Option extends Command {

		boolean isStrict();

	}

}
