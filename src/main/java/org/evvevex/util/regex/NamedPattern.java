/*
 * Pairs a compiled Pattern with the enum that names its groups by position. match builds a
 * NamedMatcher over the given string that carries the same enum, ready for find or matches.
 */
package org.evvevex.util.regex;

import java.util.regex.Pattern;

public class NamedPattern<E extends Enum<E>>
{
    private final Pattern pattern;
    private final Class<E> enumClass;

    public NamedPattern(final Pattern pattern, final Class<E> enumClass)
    {
        this.pattern = pattern;
        this.enumClass = enumClass;
    }

    public Pattern getPattern()
    {
        return pattern;
    }

    public Class<E> getEnumClass()
    {
        return enumClass;
    }

    public NamedMatcher<E> match(String str)
    {
        return new NamedMatcher<E>(pattern.matcher(str), enumClass);
    }
}
