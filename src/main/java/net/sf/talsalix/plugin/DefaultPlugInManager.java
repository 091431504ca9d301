package net.sf.talsalix.plugin;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps the registered plug-in types and the loaded plug-in classes in memory.
 */
public class DefaultPlugInManager implements PlugInManager {

	protected Map<String, Class<?>> types = new HashMap<String, Class<?>>();
	protected List<Class<?>> plugIns = new ArrayList<Class<?>>();

	public DefaultPlugInManager() {
		super();
	}

	public void registerPlugInType(String typeID, Class<?> type, String description) {
		types.put(typeID, type);
	}

	public List<String> loadPlugIns(PlugInLoader loader, boolean clear) throws PlugInException {
		if (clear)
			plugIns.clear();

		List<String> messages = new ArrayList<String>();
		for (Class<?> c : loader.loadPlugInClasses(messages)) {
			if (!plugIns.contains(c))
				plugIns.add(c);
		}
		return messages;
	}

	public List<Class<?>> getPlugInList(String typeID) throws PlugInException {
		Class<?> type = types.get(typeID);
		if (type == null)
			throw new PlugInException(MessageFormat.format(
					"The PlugIn type {0} is unknown.", typeID));

		// The type is matched when asked, so a type registered after loading lists them too.
		List<Class<?>> list = new ArrayList<Class<?>>();
		for (Class<?> c : plugIns) {
			if (type.isAssignableFrom(c))
				list.add(c);
		}
		return list;
	}
}
