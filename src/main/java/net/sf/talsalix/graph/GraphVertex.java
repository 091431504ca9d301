package net.sf.talsalix.graph;

import java.util.Collection;

/**
 * A vertex keeps its incident edges, and successor lookup reads them from here.
 */
public interface GraphVertex extends GraphElement {

	Collection<GraphEdge> getEdges();
	
	void addEdge(GraphEdge e);
	
	void removeEdge(GraphEdge e);
}
