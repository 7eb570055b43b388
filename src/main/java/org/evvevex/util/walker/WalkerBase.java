/*
 * Each walk stores doWalk's result in a field, so getValue returns the latest result, or null
 * before any walk.
 */
package org.evvevex.util.walker;

public abstract class WalkerBase<NodeType> implements Walker<NodeType>
{
    private Object value;

    public void walk(NodeType target, Visitor<NodeType> visitor)
    {
        value = doWalk(target, visitor);
    }

    public Object getValue()
    {
        return value;
    }

    protected abstract NodeType doWalk(Object target, Visitor<NodeType> visitor);
}
