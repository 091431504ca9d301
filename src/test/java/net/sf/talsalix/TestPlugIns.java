/*
 * Plug-ins that the tests activate by class or name. Each records its setup and teardown and every
 * action it runs into the shared event list and prints the same text, so in-process tests read the
 * list and child-JVM tests read the output. All report version 1.0; their requirement maps form a
 * chain (Top needs Needing needs Basic), a demand for a newer version, an open demand and a
 * two-way cycle.
 */
package net.sf.talsalix;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.talsalix.actions.AbstractUserAction;
import net.sf.talsalix.actions.ActionSet;
import net.sf.talsalix.actions.UserAction;
import net.sf.talsalix.data.DataDescriptor;
import net.sf.talsalix.data.DefaultDataHolder;
import net.sf.talsalix.plugin.ActivePlugIn;
import net.sf.talsalix.plugin.ParameterPlugIn;
import net.sf.talsalix.plugin.PlugInException;

/**
 * The tests' own plug-ins. Each records what happens to it in {@link #events} and prints it.
 */
public class TestPlugIns {

	/**
	 * Synchronized because tests poll the list while the console's own thread runs actions into
	 * it.
	 */
	public static final List<String> events = Collections.synchronizedList(new ArrayList<String>());

	static void record(String event) {
		events.add(event);
		// Printing lets tests in a child JVM wait for the same text.
		System.out.println(event);
	}

	public static UserAction action(final String caption) {
		// The description "says " plus the caption is what the console's option listing shows.
		return new AbstractUserAction(caption, "says " + caption) {
			public void execute() {
				record("ran " + caption);
			}
		};
	}

	public static abstract class Recording implements ActivePlugIn {
		/**
		 * Keys are required class names and values the lowest accepted version, null meaning any;
		 * subclasses fill the map in their constructors.
		 */
		protected Map<String, String> requirements = new HashMap<String, String>();

		public Map<String, String> getPlugInRequirements() {
			return requirements;
		}

		public String getVersion() {
			return "1.0";
		}

		public void setup(Platform pf) throws PlugInException {
			record("setup " + getClass().getSimpleName());
		}

		public boolean teardown() {
			record("teardown " + getClass().getSimpleName());
			return true;
		}
	}

	/** Adds the group "demo" with hello and bye, and the quick action ping. */
	public static class Basic extends Recording {
		public void setup(Platform pf) throws PlugInException {
			super.setup(pf);
			// The group "demo" is shared with Needing, while ping goes in the quick set; both sets
			// name this plug-in as owner.
			pf.addActionSet(new ActionSet(new UserAction[] { action("hello"), action("bye") }, "demo", this));
			pf.addQuickActionSet(new ActionSet(new UserAction[] { action("ping") }, "quick", this));
		}
	}

	/** Requires Basic and adds the action extra to its group "demo". */
	public static class Needing extends Recording {
		public Needing() {
			requirements.put(Basic.class.getName(), "1.0");
		}

		public void setup(Platform pf) throws PlugInException {
			super.setup(pf);
			pf.addActionSet(new ActionSet(new UserAction[] { action("extra") }, "demo", this));
		}
	}

	public static class Top extends Recording {
		public Top() {
			requirements.put(Needing.class.getName(), "1.0");
		}
	}

	public static class NeedingNewer extends Recording {
		public NeedingNewer() {
			// "1.10" is above Basic's 1.0 when versions compare part by part as numbers.
			requirements.put(Basic.class.getName(), "1.10");
		}
	}

	/** Requires Basic in any version. */
	public static class NeedingAny extends Recording {
		public NeedingAny() {
			requirements.put(Basic.class.getName(), null);
		}
	}

	public static class CycleA extends Recording {
		public CycleA() {
			requirements.put(CycleB.class.getName(), "1.0");
		}
	}

	public static class CycleB extends Recording {
		public CycleB() {
			requirements.put(CycleA.class.getName(), "1.0");
		}
	}

	/** A plug-in with two parameters, asked when a UI selects it. */
	public static class Tuned extends Recording implements ParameterPlugIn {
		/**
		 * Two String parameters under the keys speed and colour; the accessors below hand every
		 * call to this holder.
		 */
		DefaultDataHolder parameters = new DefaultDataHolder(new DataDescriptor[] {
				new DataDescriptor("Speed", "how fast", "speed", String.class),
				new DataDescriptor("Colour", "which colour", "colour", String.class) });

		public DataDescriptor[] getDataDescriptors() {
			return parameters.getDataDescriptors();
		}

		public Object getData(String key) {
			return parameters.getData(key);
		}

		public void setData(String key, Object value) {
			parameters.setData(key, value);
		}
	}
}
