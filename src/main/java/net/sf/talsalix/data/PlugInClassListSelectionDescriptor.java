package net.sf.talsalix.data;

import java.util.List;

/**
 * Describes the choice of one plug-in class from a list: its data type is Class and its objects
 * are the classes.
 * 
 * @param <T>	the plug-in type of the classes
 */
public class PlugInClassListSelectionDescriptor<T> extends ListSelectionDescriptor {

	/** <code>true</code> if one class is chosen, as ConsoleUI asks it. */
	protected boolean singleSelection;

	public PlugInClassListSelectionDescriptor(String name, String description, String key,
			List<Class<? extends T>> plugInClasses, boolean singleSelection) {
		super(name, description, key, Class.class, plugInClasses.toArray());
		this.singleSelection = singleSelection;
	}
}
