/*
 * Walks a node with a visitor; getValue then gives the walk's result.
 */
package org.evvevex.util.walker;

public interface Walker<NodeType>
{
    void walk(NodeType target, Visitor<NodeType> visitor);

    Object getValue();
}
