/*
 * Wraps a regex Matcher together with an enum whose constants stand for the pattern's capture
 * groups by position, so matched groups can be read out into a map keyed by constant.
 */
package org.evvevex.util.regex;

import java.util.EnumMap;
import java.util.regex.Matcher;

public class NamedMatcher<E extends Enum<E>>
{
    private final Matcher matcher;
    private final Class<E> enumClass;

    public NamedMatcher(final Matcher matcher, final Class<E> enumClass)
    {
        this.matcher = matcher;
        this.enumClass = enumClass;
    }

    public Matcher getMatcher()
    {
        return matcher;
    }

    public Class<E> getEnumClass()
    {
        return enumClass;
    }

    public boolean find()
    {
        return matcher.find();
    }

    public boolean matches()
    {
        return matcher.matches();
    }

    /**
     * Groups that took no part in the match are left out; for (a)?(b) matched against "b", only
     * the second constant is present. An enum with more constants than the pattern has groups
     * makes matcher.group throw.
     */
    public EnumMap<E, String> getValues()
    {
        EnumMap<E, String> val = new EnumMap<E, String>(enumClass);

        for (E e : enumClass.getEnumConstants())
        {
            // Constant i names group i + 1, group 0 being the whole match. Requires a successful
            // find() or matches() first.
            String group = matcher.group(e.ordinal() + 1);

            if (group != null)
            {
                val.put(e, group);
            }
        }

        return val;
    }
}
