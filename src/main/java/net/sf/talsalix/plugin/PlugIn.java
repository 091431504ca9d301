package net.sf.talsalix.plugin;

/**
 * The base interface of every plug-in type, such as {@link ActivePlugIn} and
 * {@link ParameterPlugIn}. A plug-in manager lists the classes that implement it.
 */
public interface PlugIn {
}
