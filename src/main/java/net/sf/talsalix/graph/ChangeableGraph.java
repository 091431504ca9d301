/*
 * Extends read access to a graph with adding and removing vertices and edges.
 */
package net.sf.talsalix.graph;

public interface ChangeableGraph extends Graph {

	void addVertex(GraphVertex v);
	
	void addEdge(GraphEdge e);
	
	void removeVertex(GraphVertex v);
	
	void removeEdge(GraphEdge e);
}
