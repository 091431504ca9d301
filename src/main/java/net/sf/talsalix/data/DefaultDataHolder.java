/*
 * Stores values in a hash map by key, beside the descriptors it was built with; setData checks no
 * key or value against those descriptors.
 */
package net.sf.talsalix.data;

import java.util.HashMap;
import java.util.Map;

/**
 * A DataHolder that keeps its values in a map.
 */
public class DefaultDataHolder implements DataHolder {

	protected DataDescriptor[] descriptors;
	protected Map<String, Object> values = new HashMap<String, Object>();

	public DefaultDataHolder(DataDescriptor[] descriptors) {
		this.descriptors = descriptors;
	}

	public DataDescriptor[] getDataDescriptors() {
		return descriptors;
	}

	public Object getData(String key) {
		// Null both for a key never set and for one set to null.
		return values.get(key);
	}

	public void setData(String key, Object value) {
		values.put(key, value);
	}
}
