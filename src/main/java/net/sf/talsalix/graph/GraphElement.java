/*
 * Stores and retrieves arbitrary data under string keys on vertices and edges.
 */
package net.sf.talsalix.graph;

public interface GraphElement {

    Object getData(String key);

    void putData(String key, Object data);

}
