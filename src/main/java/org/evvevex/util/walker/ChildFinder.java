/*
 * A service interface, marked @Spi, for finding how to reach the children of a node class.
 * getChildMethods returns a map from Class to Accessors, each holding reflective methods and
 * whether they fetch a single property, an array or an iterable.
 */
package org.evvevex.util.walker;

import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;

import org.evvevex.util.Spi;

@Spi
public interface ChildFinder
{
    public enum FetchType { PROPERTY, ARRAY, ITERABLE };
    
    public class Accessors {
        private final FetchType type;
        private final List<Method> methods;

        public Accessors(FetchType type, List<Method> methods)
        {
            this.type = type;
            this.methods = methods;
        }

        public FetchType getType()
        {
            return type;
        }

        public List<Method> getMethods()
        {
            return methods;
        }
    }
    
    Map<Class, Accessors> getChildMethods(Class nodeType);
}
