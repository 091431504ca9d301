package net.sf.talsalix.console;

import java.util.ArrayList;
import java.util.List;

/**
 * A command or an option with a name, a brief description, strictness and options of its own.
 */
public class SimpleCommand implements Command.Option {

	protected String name;
	protected String brief;
	protected boolean strict;
	protected List<Option> options = new ArrayList<Option>();

	public SimpleCommand(String name, String brief, boolean strict) {
		this.name = name;
		this.brief = brief;
		this.strict = strict;
	}

	public String getName() {
		return name;
	}

	public String getBrief() {
		return brief;
	}

	public boolean isStrict() {
		return strict;
	}

	public Option[] getOptions() {
		return options.toArray(new Option[options.size()]);
	}

	/**
	 * @return the option named <code>id</code>, or null
	 */
	public Option getOption(String id) {
		for (Option option : options) {
			if (option.getName().equals(id))
				return option;
		}
		return null;
	}

	public void addOption(Option option) {
		options.add(option);
	}

	public void removeOption(Option option) {
		options.remove(option);
	}

}
