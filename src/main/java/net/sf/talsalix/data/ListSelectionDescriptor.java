package net.sf.talsalix.data;

/**
 * Describes a value that is chosen from a list of objects of the data type.
 */
public class ListSelectionDescriptor extends DataDescriptor {

	protected Object[] objects;

	public ListSelectionDescriptor(String name, String description, String key,
			Class<?> dataType, Object[] objects) {
		super(name, description, key, dataType);
		this.objects = objects;
	}

	public Object[] getObjects() {
		return objects;
	}
}
