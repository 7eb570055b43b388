/*
 * A marker interface with no methods, for the visitors passed to Walker.
 */
package org.evvevex.util.walker;

public interface Visitor<NodeType>
{
}
