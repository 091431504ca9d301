/*
 * Keeps a graph's vertices and edges in hash sets and mirrors each edge change onto the edge's
 * vertices, so each vertex's own edge list stays in step with the graph.
 */
package net.sf.talsalix.graph;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class SimpleGraph implements ChangeableGraph {

	protected Set<GraphEdge> edges = new HashSet<GraphEdge>();
	protected Set<GraphVertex> vertices = new HashSet<GraphVertex>();


	/**
	 * Read-only views of the live sets, so later changes show through.
	 */
	public Collection<GraphEdge> getEdges() {
		return Collections.unmodifiableCollection(edges);
	}

	public Collection<GraphVertex> getVertices() {
		return Collections.unmodifiableCollection(vertices);
	}

	/**
	 * Endpoints are not added to the vertex set; call addVertex for them as well, or getVertices
	 * and DFSTopoSort will not see them.
	 */
	public void addEdge(GraphEdge e) {
		edges.add(e);
		Iterator<GraphVertex> i = e.getVertices().iterator();
		while (i.hasNext()) {
			GraphVertex v = i.next();
			v.addEdge(e);
		}
	}

	public void addVertex(GraphVertex v) {
		vertices.add(v);
	}
	
	public void removeEdge(GraphEdge e) {
		edges.remove(e);
		Iterator<GraphVertex> i = e.getVertices().iterator();
		while (i.hasNext()) {
			GraphVertex v = i.next();
			v.removeEdge(e);
		}
	}
	
	public void removeVertex(GraphVertex v) {
		vertices.remove(v);
		Iterator<GraphEdge> i = v.getEdges().iterator();
		while (i.hasNext())
			removeEdge(i.next());
	}

}
