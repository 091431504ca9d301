package net.sf.talsalix.graph;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps the data of a vertex or an edge in a map.
 */
public abstract class AbstractGraphElement implements GraphElement {

	protected Map<String, Object> data = new HashMap<String, Object>();

	public Object getData(String key) {
		return data.get(key);
	}

	public void putData(String key, Object data) {
		this.data.put(key, data);
	}

}
