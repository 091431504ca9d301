package net.sf.talsalix.data;

/**
 * Describes a yes or no value.
 */
public class BooleanDescriptor extends DataDescriptor {

	public BooleanDescriptor(String name, String description, String key) {
		super(name, description, key, Boolean.class);
	}
}
