package net.sf.talsalix.data;

/**
 * Describes a value that is one of a set of texts; the value is the chosen text.
 */
public class OptionDescriptor extends DataDescriptor {

	protected String[] options;

	public OptionDescriptor(String name, String description, String key, String[] options) {
		super(name, description, key, String.class);
		this.options = options;
	}

	public String[] getOptions() {
		return options;
	}
}
