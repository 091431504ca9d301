/*
 * Read access to a graph as collections of its vertices and edges.
 */
package net.sf.talsalix.graph;

import java.util.Collection;

public interface Graph {

	Collection<GraphVertex> getVertices();

	Collection<GraphEdge> getEdges();

}
