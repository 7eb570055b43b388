/*
 * Checks that WalkerBase keeps the result of its latest walk.
 */
package org.evvevex.util.walker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class WalkerBaseTest
{
    static class Marker extends WalkerBase<String>
    {
        protected String doWalk(Object target, Visitor<String> visitor)
        {
            return target + "!";
        }
    }

    @Test
    public void keepsTheLastWalksResult()
    {
        Walker<String> walker = new Marker();
        // There has been no walk yet, so there is no value.
        assertNull(walker.getValue());

        walker.walk("a", new Visitor<String>() {});
        walker.walk("b", new Visitor<String>() {});
        // Each walk replaces the value, so only "b!" from the second walk remains.
        assertEquals("b!", walker.getValue());
    }
}
