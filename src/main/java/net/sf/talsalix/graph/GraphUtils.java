/*
 * Computes a depth-first topological ordering of a graph's vertices, following only directed edges
 * out of each vertex. DFSTopoSort first colors every vertex white. DFSVisit then recurses, marking
 * a vertex grey while it is open and black when it finishes, and records each finish under an
 * increasing counter. The counter is static, so DFSTopoSort is synchronized to keep concurrent
 * sorts apart.
 */
package net.sf.talsalix.graph;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class GraphUtils {

    /**
     * These are compared with == below, which works because the color maps only ever hold these
     * three instances.
     */
    final static Byte WHITE = new Byte((byte) 0);
    final static Byte GREY = new Byte((byte) 1);
    final static Byte BLACK = new Byte((byte) 2);

    static int time;

    /**
     * Only directed edges that start at v count. Results go into a set, so parallel edges give one
     * successor, and undirected edges are skipped.
     */
    public static Collection<GraphVertex> getSuccessorVertices(GraphVertex v) {
        Collection<GraphVertex> successors = new HashSet<GraphVertex>();
        Iterator<GraphEdge> i = v.getEdges().iterator();
        while (i.hasNext()) {
            GraphEdge e = i.next();
            if (e instanceof DirectedEdge) {
                DirectedEdge de = (DirectedEdge) e;
                if (de.getFromVertex().equals(v))
                    successors.add(de.getToVertex());
            }
        }
        return successors;
    }

    /**
     * Lists the data stored under key for each vertex, in the map's value order, which for
     * DFSTopoSort's result is ascending finish time.
     */
    public static List<?> getSortedContents(
            Map<Integer, GraphVertex> contentMap, String key) {
        List<Object> l = new ArrayList<Object>();
        Iterator<GraphVertex> i = contentMap.values().iterator();
        while (i.hasNext()) {
            GraphVertex v = i.next();
            l.add(v.getData(key));
        }
        return l;
    }

    /**
     * Perform depth first search (DFS) topological sort on directed graph.
     * 
     * @param dg the graph to sort
     * @return the vertices keyed by finishing time, or null if the graph has a cycle
     */

    public synchronized static Map<Integer, GraphVertex> DFSTopoSort(Graph dg) {

        Map<GraphVertex, Byte> colors = new HashMap<GraphVertex, Byte>();
        Map<GraphVertex, GraphVertex> parents = new HashMap<GraphVertex, GraphVertex>();

        // Finish times run from 1 to n. For A→B→C the result is {1:C, 2:B, 3:A}, so each vertex
        // comes after all of its successors.
        Map<Integer, GraphVertex> topoSort = new TreeMap<Integer, GraphVertex>();

        time = 0;

        for (GraphVertex v : dg.getVertices()) {
            colors.put(v, WHITE);
            parents.put(v, null);
        }

        for (GraphVertex v : dg.getVertices()) {
            if (colors.get(v) == WHITE)
                if (DFSVisit(v, colors, parents, topoSort))
                    return null;
        }

        return topoSort;
    }

    public static boolean DFSVisit(GraphVertex v,
            Map<GraphVertex, Byte> colors,
            Map<GraphVertex, GraphVertex> parents,
            Map<Integer, GraphVertex> topoSort) {
        colors.put(v, GREY);

        Collection<GraphVertex> adj = getSuccessorVertices(v);
        Iterator<GraphVertex> i = adj.iterator();

        while (i.hasNext()) {
            GraphVertex u = i.next();
            // A vertex not listed by dg.getVertices has no color here and matches neither test, so
            // it is neither visited nor recorded.
            Byte color = colors.get(u);
            if (color == WHITE) {
                parents.put(u, v);
                if (DFSVisit(u, colors, parents, topoSort))
                    return true;
            }
            else if (color == GREY)
                return true; // topological sort not possible
        }
        colors.put(v, BLACK);
        time++;
        topoSort.put(time, v);
        return false;
    }

}
