package net.sf.talsalix.graph;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

public class SimpleVertex extends AbstractGraphElement implements GraphVertex {

	protected Set<GraphEdge> edges = new LinkedHashSet<GraphEdge>();

	/**
	 * Returns a copy, so that a caller may remove edges while it walks them.
	 */
	public Collection<GraphEdge> getEdges() {
		return new ArrayList<GraphEdge>(edges);
	}

	public void addEdge(GraphEdge e) {
		edges.add(e);
	}

	public void removeEdge(GraphEdge e) {
		edges.remove(e);
	}

}
