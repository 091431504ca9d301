package net.sf.talsalix.prefs;

/**
 * Describes one preference entry: the key it is stored under, a name and a description for the
 * user, and the default value.
 */
public class EntryDescriptor {

	protected String key;
	protected String name;
	protected String description;
	protected String defaultValue;

	public EntryDescriptor(String key, String name, String description, String defaultValue) {
		this.key = key;
		this.name = name;
		this.description = description;
		this.defaultValue = defaultValue;
	}

	/**
	 * @return the key the value is stored under
	 */
	public String getKey() {
		return key;
	}

	/**
	 * @return the value used while none is stored
	 */
	public String getDefault() {
		return defaultValue;
	}
}
