package example;

import java.util.Collections;
import java.util.Map;

import org.evvevex.util.SpiProvider;
import org.evvevex.util.walker.ChildFinder;

/**
 * A ChildFinder that finds no children; SpiAPF lists it through ChildFinder's @Spi.
 */
@SpiProvider
public class NoChildFinder implements ChildFinder
{
    public Map<Class, Accessors> getChildMethods(Class nodeType)
    {
        // Every node type, null included, gets the same immutable empty map.
        return Collections.emptyMap();
    }
}
