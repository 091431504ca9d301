/*
 * Checks SimpleGraph and GraphUtils: DFSTopoSort orders a diamond so every vertex comes after
 * those its edges point to and gives null once a cycle exists, and removing a vertex drops all its
 * edges, a self-loop among them, from the graph and from its neighbours.
 */
package net.sf.talsalix.graph;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;

public class GraphUtilsTest {

	SimpleGraph graph = new SimpleGraph();

	/**
	 * Adds a vertex carrying its name as data, so sorted results can be read back as names.
	 */
	GraphVertex vertex(String name) {
		GraphVertex v = new SimpleVertex();
		v.putData("name", name);
		graph.addVertex(v);
		return v;
	}

	@Test
	public void topoSortPutsRequiredFirstAndFindsCycles() {
		GraphVertex a = vertex("a"), b = vertex("b"), c = vertex("c"), d = vertex("d");
		graph.addEdge(new SimpleDirectedEdge(a, b));
		graph.addEdge(new SimpleDirectedEdge(b, c));
		graph.addEdge(new SimpleDirectedEdge(a, d));
		graph.addEdge(new SimpleDirectedEdge(d, c));
		// Edges a to b, b to c, a to d and d to c put c first and a last, with b and d between in
		// either order.
		List<?> order = GraphUtils.getSortedContents(GraphUtils.DFSTopoSort(graph), "name");
		assertEquals(4, order.size());
		assertEquals("c", order.get(0));
		assertEquals("a", order.get(3));
		assertTrue(order.indexOf("b") < order.indexOf("a") && order.indexOf("d") < order.indexOf("a"));

		// The edge from c back to a closes the cycle a, b, c.
		graph.addEdge(new SimpleDirectedEdge(c, a));
		assertNull(GraphUtils.DFSTopoSort(graph));
	}

	@Test
	public void removeVertexRemovesItsEdges() {
		GraphVertex a = vertex("a"), b = vertex("b"), c = vertex("c");
		graph.addEdge(new SimpleDirectedEdge(a, b));
		graph.addEdge(new SimpleDirectedEdge(b, c));
		// A self-loop on the vertex removed next.
		graph.addEdge(new SimpleDirectedEdge(b, b));
		graph.removeVertex(b);
		assertEquals(new HashSet<GraphVertex>(Arrays.asList(a, c)), new HashSet<GraphVertex>(graph.getVertices()));
		assertTrue(graph.getEdges().isEmpty());
		assertTrue(a.getEdges().isEmpty());
		assertTrue(c.getEdges().isEmpty());
		assertTrue(GraphUtils.getSuccessorVertices(a).isEmpty());
	}
}
