/*
 * A directed edge between two vertices, whose vertex list is always the pair from, to in that
 * order.
 */
package net.sf.talsalix.graph;

import java.util.Arrays;
import java.util.Collection;

public class SimpleDirectedEdge extends AbstractGraphElement implements GraphEdge, DirectedEdge {

	protected GraphVertex from, to;

	public SimpleDirectedEdge(GraphVertex from, GraphVertex to) {
		super();
		this.from = from;
		this.to = to;
	}

	public Collection<GraphVertex> getVertices() {
		return Arrays.asList(new GraphVertex[] { from, to });
	}

	public GraphVertex getFromVertex() {
		return from;
	}

	public GraphVertex getToVertex() {
		return to;
	}

}
