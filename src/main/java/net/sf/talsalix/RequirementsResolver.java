package net.sf.talsalix;

import java.util.List;

import net.sf.talsalix.plugin.ActivePlugIn;
import net.sf.talsalix.plugin.PlugInException;

/**
 * Used by the <i>CoreEngine</i> to load an <i>ActivePlugIn</i> and its
 * requirements using a given <i>ClassLoader</i>. Implementations might provide
 * an image or package based requirements loading and resolving.
 */
public interface RequirementsResolver {

    /**
     * Loads the <i>ActivePlugIn</i> and its requirements using
     * a given <i>ClassLoader</i>.
     *
     * @param plugin       The <i>ActivePlugIn</i> to load.
     * @param engine       The <i>CoreEngine</i> this resolver is active for.
     * @param classLoader  The core <i>ClassLoader</i> used for the plugin.
     *
     * @return A full set of <i>ActivePlugIn</i>s part of the plugin including
     *         the plugin itself.
     *
     * @throws PlugInException
     *             might be thrown if the plugin cannot be loaded fully.
     *             Typically this happens if a requirement of the plugin is not
     *             available (and should not be automatically loaded).
     */
    public List< ? extends ActivePlugIn> getRequirements(
            ActivePlugIn plugin,
            CoreEngine engine,
            ClassLoader classLoader) throws PlugInException;

}
