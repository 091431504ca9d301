/*
 * An edge that reports the vertices it joins and carries keyed data.
 */
package net.sf.talsalix.graph;

import java.util.Collection;

public interface GraphEdge extends GraphElement {

	Collection<GraphVertex> getVertices();

}
