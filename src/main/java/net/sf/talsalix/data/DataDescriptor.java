package net.sf.talsalix.data;

/**
 * Describes a value that a DataHolder keeps: a name and a description for the user, the key the
 * value is kept under, and its data type. A UI asks for a value of no more special kind as plain
 * text.
 */
public class DataDescriptor {

	protected String name;
	protected String description;
	protected String key;
	protected Class<?> dataType;

	public DataDescriptor(String name, String description, String key, Class<?> dataType) {
		this.name = name;
		this.description = description;
		this.key = key;
		this.dataType = dataType;
	}

	public String getName() {
		return name;
	}

	public String getKey() {
		return key;
	}

	public Class<?> getDataType() {
		return dataType;
	}
}
