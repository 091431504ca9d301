package net.sf.talsalix.plugin;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

/**
 * Loads the plug-in classes named in every <code>apptools/plugins.registry</code> resource that a
 * class loader sees: on the class path and in each jar the loader holds. A registry file names
 * one fully qualified class a line; blank lines and lines starting with <code>#</code> are
 * skipped.
 */
public class RegistryFilePlugInLoader implements PlugInLoader {

	public static final String REGISTRY = "apptools/plugins.registry";

	protected ClassLoader classLoader;

	/**
	 * @param classLoader	finds the registry files and loads the classes they name
	 */
	public RegistryFilePlugInLoader(ClassLoader classLoader) {
		this.classLoader = classLoader;
	}

	public List<Class<?>> loadPlugInClasses(List<String> messages) throws PlugInException {
		Enumeration<URL> registries;
		try {
			registries = classLoader.getResources(REGISTRY);
		} catch (IOException e) {
			throw new PlugInException("The plug-in registries could not be found.", e);
		}

		List<Class<?>> classes = new ArrayList<Class<?>>();
		while (registries.hasMoreElements()) {
			URL registry = registries.nextElement();
			try {
				for (String name : readClassNames(new InputStreamReader(registry.openStream(), "UTF-8"))) {
					try {
						classes.add(classLoader.loadClass(name));
					} catch (ClassNotFoundException e) {
						messages.add(MessageFormat.format(
								"The PlugIn class {0} named in {1} could not be loaded.",
								name, registry));
					} catch (LinkageError e) {
						messages.add(MessageFormat.format(
								"The PlugIn class {0} named in {1} could not be loaded: {2}",
								name, registry, e));
					}
				}
			} catch (IOException e) {
				messages.add(MessageFormat.format(
						"The plug-in registry {0} could not be read: {1}", registry, e));
			}
		}
		return classes;
	}

	/**
	 * Reads a list of class names, one a line; blank lines and lines starting with
	 * <code>#</code> are skipped. The reader is closed.
	 */
	public static List<String> readClassNames(Reader in) throws IOException {
		List<String> names = new ArrayList<String>();
		BufferedReader reader = new BufferedReader(in);
		try {
			String line;
			while ((line = reader.readLine()) != null) {
				line = line.trim();
				if (line.length() > 0 && !line.startsWith("#"))
					names.add(line);
			}
		} finally {
			reader.close();
		}
		return names;
	}
}
