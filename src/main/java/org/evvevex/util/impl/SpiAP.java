/*
 * An apt annotation processor that writes META-INF/services provider lists. Each type annotated
 * with @SpiProvider is resolved to a service name: either the annotation's spi value, or the
 * qualified name of the first @Spi-annotated type found by searching the type itself, then its
 * superclass chain, then its interfaces. The provider's qualified name is appended as a line to a
 * text file named after that service in the class output tree. One writer per service name is kept
 * in a map, so several providers of one service share a file.
 */
package org.evvevex.util.impl;

import com.sun.mirror.apt.AnnotationProcessor;
import com.sun.mirror.apt.AnnotationProcessorEnvironment;
import com.sun.mirror.apt.Filer;
import com.sun.mirror.declaration.AnnotationTypeDeclaration;
import com.sun.mirror.declaration.ClassDeclaration;
import com.sun.mirror.declaration.Declaration;
import com.sun.mirror.declaration.TypeDeclaration;
import com.sun.mirror.type.ClassType;
import com.sun.mirror.type.InterfaceType;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.evvevex.util.Spi;
import org.evvevex.util.SpiProvider;

public class SpiAP implements AnnotationProcessor
{
    private final AnnotationProcessorEnvironment env;
    /**
     * Declaration of the SpiProvider annotation type, or null when the set given to the
     * constructor holds none.
     */
    private final AnnotationTypeDeclaration spiProvider;
    
    public SpiAP(final Set<AnnotationTypeDeclaration> atd, final AnnotationProcessorEnvironment env)
    {
        this.env = env;
        
        AnnotationTypeDeclaration dcl = null;
        
        // Matched by simple name only, and the first match wins.
        for (AnnotationTypeDeclaration decl : atd)
        {
            if (decl.getSimpleName().equals("SpiProvider"))
            {
                dcl = decl;
                
                break;
            }
        }
        
        spiProvider = dcl;
    }

    public void process()
    {
        // Only @Spi types occur, so there is nothing to write.
        if (spiProvider == null)
        {
            return;
        }

        Map<String, PrintWriter> outputs = new HashMap<String, PrintWriter>();
        File services = new File("META-INF", "services");

        env.getMessager().printNotice("There are " + env.getDeclarationsAnnotatedWith(spiProvider).size() + " providers");

        for (Declaration d : env.getDeclarationsAnnotatedWith(spiProvider))
        {
            // The cast assumes @SpiProvider is only ever found on type declarations.
            TypeDeclaration td = (TypeDeclaration)d;

            SpiProvider annotation = td.getAnnotation(SpiProvider.class);
            String spiName = annotation.spi();

            // An empty spi value means no service was named, so the type hierarchy is searched for
            // an @Spi type instead.
            if ("".equals(spiName))
            {
                spiName = findSpiAnnotation(td);
            }

            if (spiName == null)
            {
                env.getMessager().printError(td.getPosition(), "Type annotated with @SpiProvider but there is no indication of which SPI it implements");

                continue;
            }

            env.getMessager().printNotice("Generating service entry for " + td.getQualifiedName() + " for service " + spiName);

            // With two providers of the same service, the first creates the file and stores its
            // writer, and the second reuses it, so the file ends up with two lines.
            PrintWriter pw = outputs.get(spiName);

            if (pw == null)
            {
                try
                {
                    env.getMessager().printNotice("Generating service file for " + spiName);

                    // The path is META-INF/services/<spiName> under the class tree, with no
                    // package prefix.
                    outputs.put(spiName, pw = env.getFiler().createTextFile(Filer.Location.CLASS_TREE, "", new File(services, spiName), null));
                }
                catch (IOException e)
                {
                    env.getMessager().printError("Problem creating services file for " + spiName);

                    // Nothing was stored for this name, so the next provider of the same service
                    // tries to create the file again.
                    continue;
                }
            }

            pw.println(td.getQualifiedName());
        }
    }

    private String findSpiAnnotation(TypeDeclaration td)
    {
        Spi spi = td.getAnnotation(Spi.class);

        if (spi != null)
        {
            return td.getQualifiedName();
        }

        if (td instanceof ClassDeclaration)
        {
            String spiName;

            ClassDeclaration classDecl = (ClassDeclaration)td;
            ClassType superType = classDecl.getSuperclass();

            // getSuperclass gives null at the top of the class hierarchy, which ends the
            // recursion.
            if (superType != null)
            {
                spiName = findSpiAnnotation(superType.getDeclaration());

                if (spiName != null)
                {
                    return spiName;
                }
            }
        }

        for (InterfaceType iface : td.getSuperinterfaces())
        {
            String spiName = findSpiAnnotation(iface.getDeclaration());

            if (spiName != null)
            {
                return spiName;
            }
        }

        return null;
    }
}
