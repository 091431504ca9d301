package net.sf.talsalix.prefs;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The preference entries of a platform, in named groups.
 */
public class PreferencesEntryTree {

	protected Map<String, List<EntryDescriptor>> groups = new LinkedHashMap<String, List<EntryDescriptor>>();

	public void addEntries(String group, EntryDescriptor[] entries) {
		List<EntryDescriptor> list = groups.get(group);
		if (list == null) {
			list = new ArrayList<EntryDescriptor>();
			groups.put(group, list);
		}
		list.addAll(Arrays.asList(entries));
	}

	/**
	 * Removes entries from a group; a group left empty is dropped.
	 */
	public void removeEntries(String group, EntryDescriptor[] entries) {
		List<EntryDescriptor> list = groups.get(group);
		if (list == null)
			return;
		list.removeAll(Arrays.asList(entries));
		if (list.isEmpty())
			groups.remove(group);
	}

	/**
	 * @return the entries of a group; none for an unknown group
	 */
	public EntryDescriptor[] getEntries(String group) {
		List<EntryDescriptor> list = groups.get(group);
		return list == null ? new EntryDescriptor[0] : list
				.toArray(new EntryDescriptor[list.size()]);
	}
}
