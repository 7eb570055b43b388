/*
 * Checks that NamedMatcher reports capture groups under enum keys.
 */
package org.evvevex.util.regex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.EnumMap;
import java.util.regex.Pattern;

import org.junit.Test;

public class NamedPatternTest
{
    enum Part { KEY, VALUE, COMMENT }

    /**
     * KEY, VALUE and COMMENT take groups 1, 2 and 3 in order, and the comment group is optional.
     */
    private final NamedPattern<Part> pattern = new NamedPattern<Part>(Pattern.compile("(\\w+)=(\\w+)(?:#(\\w+))?"), Part.class);

    @Test
    public void matchesLeavesOutAGroupThatTookNoPart()
    {
        // With no "#" in the input, group 3 takes no part, so COMMENT is absent from the map
        // rather than mapped to null.
        NamedMatcher<Part> m = pattern.match("a=b");
        assertTrue(m.matches());

        EnumMap<Part, String> expected = new EnumMap<Part, String>(Part.class);
        expected.put(Part.KEY, "a");
        expected.put(Part.VALUE, "b");
        assertEquals(expected, m.getValues());
    }

    @Test
    public void findReadsEveryGroup()
    {
        NamedMatcher<Part> m = pattern.match("x: k=v#c ;");
        // find, unlike matches, accepts the text around "k=v#c".
        assertTrue(m.find());

        EnumMap<Part, String> values = m.getValues();
        assertEquals("k", values.get(Part.KEY));
        assertEquals("v", values.get(Part.VALUE));
        assertEquals("c", values.get(Part.COMMENT));
    }
}
