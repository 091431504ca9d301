package net.sf.talsalix;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.sf.talsalix.graph.GraphUtils;
import net.sf.talsalix.graph.GraphVertex;
import net.sf.talsalix.graph.SimpleDirectedEdge;
import net.sf.talsalix.graph.SimpleGraph;
import net.sf.talsalix.graph.SimpleVertex;
import net.sf.talsalix.plugin.ActivePlugIn;
import net.sf.talsalix.plugin.PlugInException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Activates the requirements of a plugin in dependency order and checks their versions.
 */
public class DefaultRequirementsResolver implements RequirementsResolver {

	static Log logger = LogFactory
			.getLog(DefaultRequirementsResolver.class);
		/**
		 * Resolves the requirements of a PlugIn. Required plug-ins that are
		 * not yet active are instantiated and registered as active with the
		 * engine; their versions are checked against the required versions.
		 * 
		 * @param  ap			A PlugIn for which to evaluate requirements
		 * @param  engine		the core engine to be used.
		 * @param  classLoader	the class loader that will be used to load the requirements
		 * @return the List of plug-ins activated for these requirements, in
		 *         dependency order, including the given plug-in (never null)
		 * @throws PlugInException
		 * @see ActivePlugIn#getPlugInRequirements()
		 */
		public List<ActivePlugIn> getRequirements(ActivePlugIn ap, CoreEngine engine, ClassLoader classLoader) throws PlugInException {

			Map<String, String> requirements = ap.getPlugInRequirements();
			List<ActivePlugIn> reqList = new ArrayList<ActivePlugIn>();
			// A null or empty requirements map gives a list holding only ap.
			if (requirements == null || requirements.isEmpty())
				reqList.add(ap);
			else {
				try {
					// Create a temporary representation of this graph
					RequirementsGraph g = new RequirementsGraph();
					// Required plugins that are not yet active are instantiated here but not
					// registered. Registration happens in the loop below.
					Map<Class<?>, ActivePlugIn> instances = g.populate(ap, engine, classLoader);

					// Find out if adding these requirements introduces
					// cyclic requirements (not allowed)
					List<Requirement> sortedRequirements = g.sortRequirements();
					// Null signals a cycle. Nothing has been registered with the engine yet at
					// this point.
					if (sortedRequirements == null) {
						logger.error("Cyclic Plug-in dependencies");
						throw new PlugInException("Cyclic plug-in requirements are not allowed.");
					}

					// Now go through the requirements, starting with
					// the ones on the top. Activate anything that
					// is not active - and check versions accordingly.
					for (Requirement r : sortedRequirements) {
						Class<?> pic = r.getPlugInClass();
						String version = r.getVersion();

						logger.debug("Required " + pic);
						// The root vertex holds ap's own class. ap is listed in order but not
						// registered here, because the caller adds it.
						if (pic == ap.getClass()) {
							reqList.add(ap);
							continue;
						}

						// Get the first active instance of this PlugIn
						ActivePlugIn pi = engine.getPlugInInstance(pic);
						boolean isNew = (pi == null);

						// Add as requirement, if necessary
						if (isNew) {
							logger.info("No active instance found for " + pic);
							pi = instances.get(pic);
							if (pi == null)
								throw new PlugInException("No instance found for " + pic);
						}

						// Check the version
						String pv = pi.getVersion();
						// For example, found "1.2" against required "1.1" passes, and "1.1"
						// against "1.2" fails. A null required version always passes.
						if (!Requirement.sufficientVersion(pv, version))
							throw new PlugInException(MessageFormat.format("Version {0} of the PlugIn {1} required, but version {2} found.", version, pic.getName(), pv));
						// A new plugin is registered only once its version has passed.
						if (isNew) {
							engine.addActivePlugIn(pi);
							reqList.add(pi);
						}
					}
				} catch (ClassNotFoundException e) {
					logger.error("Could not load a required PlugIn class", e);
					throw new PlugInException("A required PlugIn could not be found.", e);
				} catch (InstantiationException e) {
					logger.error("Could not instantiate a required PlugIn class", e);
					throw new PlugInException("A required PlugIn could not be instantiated.", e);
				} catch (IllegalAccessException e) {
					logger.error("Could not access a required PlugIn class", e);
					throw new PlugInException("A required PlugIn could not be accessed.", e);
				}
			}

			return reqList;
		}
		static class Requirement {
			protected Class<?> plugInClass;
			protected String version;

			/**
			 * Compares two version strings and returns the string representing
			 * the highest version.
			 * 
			 * @param v1
			 *            version 1
			 * @param v2
			 *            version 2
			 * @return the higher version
			 */
			public static String getHighestVersion(String v1, String v2) {
				// Null counts as the lowest version.
				if (v2 == null)
					return v1;

				if (v1 == null)
					return v2;

				String[] sv1 = v1.split("\\.");
				String[] sv2 = v2.split("\\.");

				int length = Math.min(sv1.length, sv2.length);
				for (int i = 0; i < length; i++) {
					// Segments compare as numbers, so "1.10" is higher than "1.9". A non-numeric
					// segment throws NumberFormatException.
					int iv1 = Integer.parseInt(sv1[i]);
					int iv2 = Integer.parseInt(sv2[i]);
					if (iv1 > iv2)
						return v1;

					if (iv2 > iv1)
						return v2;
				}

				// When the shared segments are equal, the longer string wins: "1.2.0" beats "1.2".
				// Fully equal strings return v1.
				if (sv2.length > sv1.length)
					return v2;
				else
					return v1;
			}

			/**
			 * Returns true if version2 is the same as or lower than
			 * currentVersion.
			 * 
			 * @param currentVersion
			 *            the current version
			 * @param version2
			 *            the other version
			 */
			public static boolean sufficientVersion(String currentVersion, String version2) {
				// Because equal versions return v1, an exact match is sufficient. For example,
				// "2.0" against "2.0" gives true.
				return getHighestVersion(currentVersion, version2).equals(
						currentVersion);
			}

			public Requirement(Class<?> plugInClass, String version) {
				this.plugInClass = plugInClass;
				this.version = version;
			}

			public String getVersion() {
				return version;
			}

			public void setVersion(String version) {
				this.version = version;
			}

			public Class<?> getPlugInClass() {
				return plugInClass;
			}
		}
		/**
		 * Each vertex carries a Requirement under KEY_REQUIREMENT. Edges run from the requiring
		 * plugin to the required one.
		 */
		static class RequirementsGraph extends SimpleGraph {
			private static final String KEY_REQUIREMENT = "REQUIREMENT";

			/**
			 * Gets the Requirement for a GraphVertex in this graph.
			 * 
			 * @param v
			 * @return
			 */
			public Requirement getRequirement(GraphVertex v) {
				return (Requirement) v.getData(KEY_REQUIREMENT);
			}

			/**
			 * Gets the Plugin class for a GraphVertex in this graph.
			 * 
			 * @param v
			 * @return
			 */
			public Class<?> getPlugInClass(GraphVertex v) {
				return getRequirement(v).getPlugInClass();
			}

			/**
			 * Gets the version for a GraphVertex in this graph.
			 * 
			 * @param v
			 * @return
			 */
			public String getVersion(GraphVertex v) {
				return getRequirement(v).getVersion();
			}

			/**
			 * This is a linear search. populateGraph keeps one vertex per class, so the first
			 * match is the only one.
			 */
			public GraphVertex getVertex(Class<?> plugInClass) {
				Iterator<GraphVertex> i = getVertices().iterator();
				while (i.hasNext()) {
					GraphVertex v = i.next();
					if (getPlugInClass(v).equals(plugInClass))
						return v;
				}

				return null;
			}

			public GraphVertex createAndAddVertex(Class<?> plugInClass, String version) {
				GraphVertex v = new SimpleVertex();
				Requirement r = new Requirement(plugInClass, version);
				v.putData(KEY_REQUIREMENT, r);
				addVertex(v);

				return v;
			}

			/**
			 * Creates a root vertex for the given PlugIn and adds the graph
			 * vertices and edges for its requirements.
			 * @param loader 
			 * @param engine 
			 * @return the required plug-ins that were newly instantiated, by class
			 * @throws IllegalAccessException 
			 * @throws InstantiationException 
			 * @throws ClassNotFoundException 
			 */
			public Map<Class<?>, ActivePlugIn> populate(ActivePlugIn plugIn,
					CoreEngine engine, ClassLoader loader ) throws ClassNotFoundException, InstantiationException, IllegalAccessException {
				GraphVertex root = createAndAddVertex(plugIn.getClass(),
						plugIn.getVersion());
				Map<Class<?>, ActivePlugIn> newInstances = new HashMap<Class<?>, ActivePlugIn>();
				populateGraph(plugIn, root, engine, loader, newInstances);

				return newInstances;
			}

			/**
			 * Performs a topological sort, assuming that the requirements
			 * graph is directed and has no cyclic references.
			 * 
			 * @return the List of requirements in order, primitive first; null
			 *         if there is a cycle
			 */
			@SuppressWarnings("unchecked")
			public List<Requirement> sortRequirements() {
				// A null result means the graph has a cycle.
				Map<Integer, GraphVertex> sorted = GraphUtils
						.DFSTopoSort(this);
				if (sorted == null)
					return null;

				return (List<Requirement>) GraphUtils.getSortedContents(sorted,
						KEY_REQUIREMENT);
			}

			/**
			 * Adds the graph vertices and edges starting from the requirements
			 * of a plug-in to the root.
			 * @param engine 
			 * @throws IllegalAccessException 
			 * @throws InstantiationException 
			 * @throws ClassNotFoundException 
			 */
			private void populateGraph(ActivePlugIn plugin, GraphVertex root, CoreEngine engine, ClassLoader loader, Map<Class<?>, ActivePlugIn> newInstances) throws ClassNotFoundException, InstantiationException, IllegalAccessException {
				Map<String, String> req = plugin.getPlugInRequirements();
				if (req == null)
					return;

				for (String className : req.keySet()) {
					// A null version stands for any version.
					String version = req.get(className);
					// Required classes are initialized while the graph is built, even if
					// activation later fails on a cycle or a version.
					Class<?> pic = Class.forName(className, true, loader);

					GraphVertex v = getVertex(pic);
					// A class already in the graph has its requirements there too; descending into
					// it again would never end on a cycle.
					boolean known = (v != null);

					// No vertex for this class yet - create one
					if (v == null)
						v = createAndAddVertex(pic, version);
					else { // Compare to an existing version
						Requirement r = getRequirement(v);
						String otherVersion = r.getVersion();
						// When several plugins require the same class, the vertex keeps the
						// highest requested version. For example, "1.2" and "1.10" give "1.10".
						String newVersion = Requirement.getHighestVersion(
								version, otherVersion);
						r.setVersion(newVersion);
					}

					// Add this vertex as a dependency
					addEdge(new SimpleDirectedEdge(root, v));
					if (known)
						continue;

					// Recurse
					ActivePlugIn ap = engine.getPlugInInstance(pic);
					// Only active plugins are reused. Others are instantiated and recorded by
					// class for getRequirements to register later.
					if (ap == null) {
						ap = (ActivePlugIn) pic.newInstance();
						newInstances.put(pic, ap);
					}

					// Each required plugin's own requirements are hung below its vertex.
					populateGraph(ap, v, engine, loader, newInstances);

				}
			}

		}
	
}
