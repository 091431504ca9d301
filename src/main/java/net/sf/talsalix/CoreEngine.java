package net.sf.talsalix;

import java.io.File;
import java.net.URL;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.Vector;
import java.util.prefs.PreferenceChangeEvent;
import java.util.prefs.PreferenceChangeListener;
import java.util.prefs.Preferences;

import net.sf.talsalix.plugin.ActivePlugIn;
import net.sf.talsalix.plugin.PlugInException;
import net.sf.talsalix.plugin.PlugInLoader;
import net.sf.talsalix.plugin.PlugInManager;
import net.sf.talsalix.plugin.RegistryFilePlugInLoader;
import net.sf.talsalix.prefs.EntryDescriptor;
import net.sf.talsalix.prefs.FileEntryDescriptor;
import net.sf.talsalix.utils.JarClassLoader;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * <p>
 * This class encapsulates the core PlugIn logic for
 * applications. PlugInManager knows what PlugIns are
 * available and can instantiate them but this class
 * does everything else. Its primary function is to provide
 * a layer of interaction between the AppTools core and
 * specific types of applications.
 * </p>
 * <p>
 * Each application must maintain one instance of this class.
 * </p>
 */
public class CoreEngine implements PreferenceChangeListener {
	public static final String ACTIVE_PLUGIN = "ACTIVE_PLUGIN";

	public static final String ACTIVE_PLUGIN_DESC = PlatformTexts
			.getString("CoreEngine.DESCRIPTION_ACTIVE_PLUGIN");

	public static final Class<ActivePlugIn> ACTIVE_PLUGIN_CLASS = ActivePlugIn.class;

	/**
	 * These are the preference keys. Renaming one means values already stored under the old key
	 * are no longer read.
	 */
	static final String KEY_PLUGIN_PATH = "PLUGIN_PATH";

	static final String KEY_PLUGIN_FILE = "PLUGIN_AUTOLOAD_FILE";

	/**
	 * Stores a value for {@link #getPlugInPath()}
	 */
	public static final EntryDescriptor PLUGIN_PATH = new FileEntryDescriptor(
			KEY_PLUGIN_PATH, PlatformTexts
					.getString("CoreEngine.PREF_PLUGIN_PATH"), PlatformTexts
					.getString("CoreEngine.DESCRIPTION_PLUGIN_PATH"),
			"plugins", (byte) 1, true);

	/**
	 * Stores a value for {@link #getPlugInFile()}
	 */
	public static final EntryDescriptor PLUGIN_FILE = new FileEntryDescriptor(
			KEY_PLUGIN_FILE, PlatformTexts
					.getString("CoreEngine.PREF_PLUG_IN_FILE"), PlatformTexts
					.getString("CoreEngine.DESCRIPTION_PLUGIN_FILE"),
			"plugins/autoload.txt",
			(byte) 1, false);

	protected PlugInManager plugInManager;
	protected Preferences userPrefs;
	protected ActivePlugInManager activeManager;
	/**
	 * Null means there is no plugin directory. An empty preference value also ends up as null.
	 */
	protected File plugInPath;
	protected File plugInFile;
	protected JarClassLoader classLoader;
	protected Log logger = LogFactory.getLog(CoreEngine.class);
	protected RequirementsResolver requirementsResolver;
	protected ResourceBundle configBundle;
	protected File libPath;

	/**
	 * Keeps at most one active instance per class name.
	 */
	class ActivePlugInManager {
		private Set<ActivePlugIn> active;

		ActivePlugInManager() {
			this.active = new HashSet<ActivePlugIn>();
		}

		void addActive(ActivePlugIn api) {
			for (ActivePlugIn other : this.active) {
				if (api == null)
					throw new RuntimeException("Tried to add a null plugin");

				// Duplicates are matched by class name, not by Class object, so the same class
				// loaded by two loaders still counts as already active.
				if (api.getClass().getName().equals(other.getClass().getName()))
					throw new RuntimeException("An instance of "
							+ api.getClass().getName() + " is already active");

			}

			this.active.add(api);
			logger.info("Added active plugin: " + api.getClass());
		}

		Set<ActivePlugIn> getActive() {
			// This is a live read-only view, not a copy, so later activations and removals show up
			// in it.
			return Collections.unmodifiableSet(this.active);
		}

		void removeActive(ActivePlugIn api) {
			this.active.remove(api);
		}
	}

	/**
	 * A CoreEngine requires a plug-in manager (implementation) and a Preferences
	 * instance for user preferences. This constructor binds the Preference
	 * instance to this engine and also causes plug-ins to be loaded. See
	 * {@link PlugInManager#loadPlugIns(PlugInLoader, boolean)}.
	 * 
	 * @param manager
	 *            Plug In Manager. Required.
	 */
	public CoreEngine(PlugInManager manager, Preferences usePrefs) {
		// Load the configuration file
		try {
			// getBundle throws rather than returning null when the file is missing, so this catch
			// is what leaves configBundle null.
			this.configBundle = ResourceBundle.getBundle("apptools.platform");
		} catch (Throwable t) {
			logger.warn("Error accessing apptools.platform.properties configuration file. Attempting to run without it.");
		}
		if (this.configBundle == null) {
			logger.warn("No apptools.platform.properties configuration file found. Using defaults.");
			// The fallback answers only the resolver key. handleGetObject returns null for any
			// other key, so getString throws MissingResourceException. The extension-directory
			// lookup below catches it and keeps "extlib".
			this.configBundle = new ResourceBundle() {

				@Override
				protected Object handleGetObject(String key) {
					if (key.equals("apptools.platform.requirementsResolver"))
						return "net.sf.talsalix.DefaultRequirementsResolver";

					return null;
				}

				@Override
				public Enumeration<String> getKeys() {
					Vector<String> v = new Vector<String>();
					v.add("apptools.platform.requirementsResolver");
					return v.elements();
				}

			};
		}

		plugInManager = manager;
		// Registration happens before the loadPlugIns call at the end of this constructor.
		plugInManager.registerPlugInType(ACTIVE_PLUGIN, ACTIVE_PLUGIN_CLASS,
				ACTIVE_PLUGIN_DESC);
		activeManager = new ActivePlugInManager();

		// Prefence logic below. Pay attention. This code
		// is kind of tricky.
		userPrefs = usePrefs;

		if (userPrefs != null) {
			// Later preference changes only replace plugInPath and plugInFile. The class loader is
			// filled once, in this constructor, so jars in a newly set path are not added.
			userPrefs.addPreferenceChangeListener(this);
			setPlugInPath(userPrefs
					.get(PLUGIN_PATH.getKey(), PLUGIN_PATH.getDefault()));
			setPlugInFile(userPrefs
					.get(PLUGIN_FILE.getKey(), PLUGIN_FILE.getDefault()));
		} else {
			setPlugInPath(PLUGIN_PATH.getDefault());
			setPlugInFile(null);
		}
		String libPathName = "extlib";
		try {

			libPathName = configBundle
					.getString("apptools.platform.extensionDir");
			logger.info("Config file extlib entry: " + libPathName);
		} catch (MissingResourceException mrx) {
			// No extension directory configured; keep the default
		}
		// A relative name such as "extlib" resolves against the JVM working directory.
		libPath = new File(libPathName);

		logger.info("Plug-in path = "
				+ (plugInPath == null ? null : plugInPath.getAbsolutePath()));
		logger.info("Extension library path = " + libPath.getAbsolutePath());

		// The loader starts with no URLs. Jars are added by updateClassLoader, and its parent is
		// the loader of CoreEngine.
		classLoader = new JarClassLoader(new URL[] {}, getClass()
				.getClassLoader());

		// This must run after plugInPath and libPath are set, because it reads both.
		updateClassLoader();

		// Attempt to load plug-ins; but, don't explode if it fails
		logger.info("Loading plugins, " + PLUGIN_FILE.getKey() + " = "
				+ plugInFile);

		if (plugInFile != null) {
			if (!plugInFile.exists())
				logger.warn("Plugin file does not exist: "
						+ plugInFile.getAbsolutePath());
		}
		List<String> loadMessages = new ArrayList<String>();
		// A PlugInException is logged, not rethrown, so the engine is still built when loading
		// fails.
		try {
			loadMessages.addAll(getPlugInManager().loadPlugIns(
					this.getPreferredPlugInLoader(false), true));

		} catch (PlugInException e) {
			logger.error("Error loading plug-ins", e);
		}
		// Messages returned by the loader are logged as warnings even when loading succeeded.
		for (String message : loadMessages)
			logger.warn(message);

		logger.info("Done loading plugins");
	}

	private boolean isLibFile(File f) {
		// The match is case-insensitive, so "a.Jar" and "b.ZIP" both count.
		String upp = f.getName().toUpperCase();

		return upp.endsWith(".JAR") || upp.endsWith(".ZIP");
	}

	private void updateClassLoader() {

		// First, search through the plugins directory and add all JAR files we find there
		if (plugInPath != null && plugInPath.exists()) {
			// listFiles gives null for a regular file or a folder that can't be read.
			File[] files = plugInPath.listFiles();
			for (int i = 0; files != null && i < files.length; i++) {
				File file = files[i];
				if (isLibFile(file)) {

					if (this.classLoader.addJar(file))
						logger.info("Added plugin file: "
								+ file.getAbsolutePath());
				}
			}
		}

		boolean libPathExists = libPath.exists() && libPath.isDirectory();

		if (libPathExists) {
			File[] files = libPath.listFiles();
			for (int i = 0; files != null && i < files.length; i++) {
				File file = files[i];
				if (isLibFile(file)) {
					if (this.classLoader.addJar(file))
						logger.info("Added library file: "
								+ file.getAbsolutePath());
				}

			}
		}
	}

	/**
	 * Gets the currently active PlugIn Manager. This is managed by AppTools and
	 * will be some implementation of PlugInManager.
	 * 
	 * @return PlugIn manager for this runtime instance
	 */
	public PlugInManager getPlugInManager() {
		return plugInManager;
	}

	/**
	 * Gets the currently active logger for AppTools
	 * 
	 * @return	the commons-logging Log used by this engine
	 */
	public Log getLog() {
		return logger;
	}
	/**
	 * Gets the plugin listing file used by this instance. When plugins are
	 * loaded, this file is used to determine which ones to load. Returns only
	 * what the preferences say. Might return a null value if the preference has
	 * not been set yet.
	 * 
	 * @return Plugin file registry, or null if not set.
	 */
	public File getPlugInFile() {
		return this.plugInFile;
	}

	/**
	 * Gets the plugin path used by this instance. When plugins are loaded, this
	 * path is searched for JAR files and Java classes and their PlugIn
	 * descriptors are added to the plugin registry.
	 * 
	 * @return Plugin path
	 */
	public File getPlugInPath() {
		return plugInPath;
	}

	/**
	 * Gets the particular preferences used by the core engine. Don't use this
	 * preferences instance unless you're very clear about what you're doing.
	 * 
	 * @return Core engine preferences
	 */
	public Preferences getUserPreferences() {
		return userPrefs;
	}

	/**
	 * Implements the AppTools preferences change declared by
	 * PreferenceChangeListener.
	 * 
	 * @see PreferenceChangeListener
	 */
	public void preferenceChange(PreferenceChangeEvent evt) {
		String key = evt.getKey();
		String value = evt.getNewValue();

		// Only user-node changes are applied. A removed key arrives with a null value and sets the
		// path to null, not back to "plugins".
		if (key.equals(PLUGIN_PATH.getKey()) && evt.getNode().isUserNode()) { // plugin path changed
			setPlugInPath(value);
		} else if (key.equals(PLUGIN_FILE.getKey())) {
			if (evt.getNode().isUserNode())
				setPlugInFile(value);
		} // end processing for plugin file
	}

	private void setPlugInPath(String path) {
		// Both null and "" clear the plugin directory.
		plugInPath = (path == null || path.equals("")) ? null : new File(path);
	}

	private void setPlugInFile(String fileName) {
		plugInFile = (fileName == null) ? null : ((fileName.equals("")) ? null
				: new File(fileName));
	}

	/**
	 * The plug-in search paths include the class path and the plug-in path.
	 * These paths are used, in a "best efforts" sort of way, to acquire the jar
	 * probes that inform AppTools about the location and the capabilities of
	 * plug-in implementations. This method fetches the search paths.
	 * 
	 * @return Plug-in search paths. Never null.
	 */
	protected File[] getPlugInSearchPaths() {
		// Form the search path from the Java class path and the
		// plugins dir
		// If the developer is actively building their plug ins with a smart IDE
		// then the class path is also the path for plug-ins. Otherwise, whomever
		// is deploying the application may want to keep the plug-ins in a
		// separate directory.
		String cp = System.getProperty("java.class.path");
		String ps = System.getProperty("path.separator");
		String fs = System.getProperty("file.separator");

		// split takes a regular expression. For example, "a.jar:lib/b.jar" with ":" gives
		// ["a.jar", "lib/b.jar"].
		String paths[] = cp.split(ps);
		List<String> pathList = new ArrayList<String>(Arrays.asList(paths));

		// NOTE: We only add the custom plugin path from the preference.
		// We don't mess with the autoload file at this point.
		if (plugInPath != null && plugInPath.exists()) {
			String plugin = plugInPath.getAbsolutePath();
			if (!plugin.endsWith(fs)) {
				plugin += fs;
			}
			// The plugin directory is searched after every class path entry, and only if it
			// exists.
			pathList.add(plugin);
		}

		String pathStrings[] = pathList
				.toArray(new String[pathList.size()]);
		File files[] = new File[pathStrings.length];
		for (int i = 0; i < files.length; i++)
			files[i] = new File(pathStrings[i]);

		return files;
	}

	/**
	 * Returns a list of currently active plugins. These plug-ins are live and can be
	 * interrogated for more information.
	 */
	public Set<ActivePlugIn> getActivePlugIns() {
		return activeManager.getActive();
	}

	public void addActivePlugIn(ActivePlugIn api) {
		activeManager.addActive(api);
	}

	/**
	 *Gets the an active instance of the specified plug-in type. This assumes that the PlugIn
	 * has already been activated using {@link #activatePlugIn(Class)}
	 * 
	 * @param plugInClass	A Class
	 * @return ActivePlugIn An instance of the specified PlugIn or null if this
	 *         PlugIn is not active
	 */
	public ActivePlugIn getPlugInInstance(Class<?> plugInClass) {
		for (ActivePlugIn pi : getActivePlugIns()) {
			// This returns the first active plugin whose class is plugInClass or a subtype of it.
			// The set is a HashSet, so when several match, which one is returned is not fixed.
			if (plugInClass.isAssignableFrom(pi.getClass()))
				return pi;
		}
		return null;
	}

	/**
	 *Gets the an active instance of the specified plug-in type. This assumes that the PlugIn
	 * has already been activated using {@link #activatePlugIn(Class)}
	 * 
	 * @param plugInClassName	The fully-qualified name of a Class that implements PlugIn
	 * @return ActivePlugIn An instance of the specified PlugIn or null if this
	 *         PlugIn is not active
	 */
	public ActivePlugIn getPlugInInstance(String plugInClassName)
			throws PlugInException {
		Class<?> c;
		try {
			// The class is initialized (static initializers run) and is loaded through the
			// engine's loader, so classes inside plugin jars resolve.
			c = Class.forName(plugInClassName, true, this.classLoader);
		} catch (ClassNotFoundException e) {
			logger.error("Could not load PlugIn class", e);
			throw new PlugInException(MessageFormat.format(
					"The PlugIn type {0} is unknown.",
					plugInClassName), e);
		}

		return getPlugInInstance(c);
	}

	/**
	 * Activates a plug-in. By activating the plug-in, its static
	 * initialization block will run and it will perform other tasks. Often,
	 * plug-ins are only effective in limited application contexes. For example,
	 * some plug-ins might work better prior to the UI showing and others might
	 * carry on until the bitter end. Auto-activation is for plugins that are
	 * meant to jump at any time whereas this method is often called at specific
	 * junctures (like on application opening or closing, depending on the
	 * desired effect  of the plug-in).
	 * 
	 * also See {@link #deactivatePlugIn(ActivePlugIn)} and
	 * {@link #getActivePlugIns()}
	 * 
	 * @param plugInClass The plugin class to activate.
	 * @return A list of plugins that were activated as a result of this
	 *         request. May return null if no plugins were activated or an empty
	 *         list if the appropriate return is none. One plug-in class can
	 *         require some other similar plug-in type to activate.
	 * @throws PlugInException
	 *             If plug-in was not already active and could not be activated.
	 */
	public <T extends ActivePlugIn> List<? extends ActivePlugIn> activatePlugIn(
			Class<T> plugInClass) throws PlugInException {
		// An already-active class returns null, not an empty list, so callers must check for null.
		ActivePlugIn p = getPlugInInstance(plugInClass);
		if (p != null) {
			logger.info(plugInClass + " already active");
			return null;
		}

		logger.info("Activating " + plugInClass);

		// The instantiation call is reflected here to ensure that we get the
		// expected exceptions
		Object o;
		try {
			// Class.newInstance needs an accessible no-argument constructor.
			o = plugInClass.newInstance();
		} catch (InstantiationException e) {
			logger.error("Could not instantiate PlugIn class", e);
			throw new PlugInException(MessageFormat.format(
					"The PlugIn type {0} could not be instantiated.",
					plugInClass.getName()), e);

		} catch (IllegalAccessException e) {
			logger.error("Could not access PlugIn class", e);
			throw new PlugInException(MessageFormat.format(
					"The PlugIn type {0} could not be accessed.",
					plugInClass.getName()), e);
		}

		// Now that we have an instance, handle the ActivePlugIn-specific
		// requirements
		if (o instanceof ActivePlugIn) {
			ActivePlugIn ap = (ActivePlugIn) o;
			// The resolver is created lazily on the first activation and then reused. It is loaded
			// through the plugin class loader, so it may live in a plugin or extension jar.
			if (requirementsResolver == null) {
				try {
					// Load the requirementsResolver reflectively.
					String className = this.configBundle
							.getString("apptools.platform.requirementsResolver");

					Class<?> rrClass = classLoader.loadClass(className);
					requirementsResolver = (RequirementsResolver) rrClass
							.newInstance();
				} catch (MissingResourceException e) {
					logger
							.error(
									"No requirements resolver set. Check the apptools properties file",
									e);
					throw new PlugInException(e);
				} catch (ClassNotFoundException e) {
					logger.error("Could not find resolver", e);
					throw new PlugInException(e);
				} catch (InstantiationException e) {
					logger.error("Could not instantiate resolver", e);
					throw new PlugInException(e);
				} catch (IllegalAccessException e) {
					logger.error("Could not access resolver", e);
					throw new PlugInException(e);
				}
			}
			// The resolver runs before ap is added. If it throws, ap is never registered, though
			// requirements it already registered stay active.
			List<? extends ActivePlugIn> plugins = requirementsResolver
					.getRequirements(ap, this, this.classLoader);

			// If we're here then we're active
			activeManager.addActive(ap);

			// Return a list of requirements we activated
			return plugins;
		} else {
			throw new PlugInException(MessageFormat.format(
					"The specified class is not a PlugIn class: {0}",
					plugInClass.getName()));
		}
	}

	/**
	 * Closes a plug-in. You pass a plug-in and its teardown() method is
	 * executed. Further calls to activatePlugIn with the same class will make
	 * the plug-in fully active again. This is like the other side of the
	 * {@link #activatePlugIn(Class)} coin. See there for further details.
	 * 
	 * @param plugIn
	 *            The plug-in to deactivate.
	 */
	public void deactivatePlugIn(ActivePlugIn plugIn) {
		logger.info("Closing " + plugIn.getClass());
		// teardown runs before removal. If it throws, the plugin stays in the active set. Plugins
		// activated as its requirements are not deactivated.
		plugIn.teardown();
		activeManager.removeActive(plugIn);
	}

	/**
	 * Returns the preference entries used by the core engine.
	 */
	public EntryDescriptor[] getPreferencesEntries() {
		return new EntryDescriptor[] { PLUGIN_PATH, PLUGIN_FILE };
	}

	/**
	 * Returns the appropriate PlugInLoader, according to individual application
	 * rules.
	 * 
	 * @param overrideNameFile
	 *            Currently ignored.
	 * @return A PlugInLoader that can load plug-ins into the plug-in registry.
	 */
	public PlugInLoader getPreferredPlugInLoader(boolean overrideNameFile) {
		// The argument is ignored, and a new loader is returned on every call.
		return new RegistryFilePlugInLoader(this.classLoader);
	}

	/**
	 * Returns the JarClassLoader for this AppTools instance. The JarClassLoader
	 * will be especially primed with all of the jars and zip files in the
	 * plugins/ and extlib/ folders.
	 * 
	 * @return JarClassLoader for this AppTools instance
	 */
	public JarClassLoader getClassLoader() {
		return this.classLoader;
	}
}
