/*
 * An edge with a start and an end vertex, used for successor lookups.
 */
package net.sf.talsalix.graph;

public interface DirectedEdge extends GraphEdge {

	GraphVertex getFromVertex();

	GraphVertex getToVertex();

}
