/*
 * The factory apt uses to create SpiAP. It declares no options, claims @Spi and @SpiProvider by
 * class name, and passes the matched annotation declarations and the environment to a new
 * processor.
 */
package org.evvevex.util.impl;

import com.sun.mirror.apt.AnnotationProcessor;
import com.sun.mirror.apt.AnnotationProcessorEnvironment;
import com.sun.mirror.apt.AnnotationProcessorFactory;
import com.sun.mirror.declaration.AnnotationTypeDeclaration;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import org.evvevex.util.Spi;
import org.evvevex.util.SpiProvider;

public class SpiAPF implements AnnotationProcessorFactory
{
    public Collection<String> supportedOptions()
    {
        return new HashSet<String>();
    }

    public Collection<String> supportedAnnotationTypes()
    {
        // @Spi is claimed as well, so its types are not left unclaimed.
        return Arrays.asList(Spi.class.getName(), SpiProvider.class.getName());
    }

    public AnnotationProcessor getProcessorFor(Set<AnnotationTypeDeclaration> atd, AnnotationProcessorEnvironment env)
    {
        return new SpiAP(atd, env);
    }
}
