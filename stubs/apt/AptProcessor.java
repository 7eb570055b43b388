/*
 * A stand-in for apt, the annotation processing tool of JDK 5 to 7, which no registry serves. It is
 * a JSR 269 processor that javac runs with "-processor apt.AptProcessor", and it does apt's part
 * for the library's SpiAPF and no more: it finds the factories listed in
 * META-INF/services/com.sun.mirror.apt.AnnotationProcessorFactory, runs their processors on the
 * annotation types they support, shows them javac's elements as com.sun.mirror declarations, and
 * passes on their text files and messages. Only the members that SpiAP calls are answered.
 */
package apt;

import com.sun.mirror.apt.AnnotationProcessorEnvironment;
import com.sun.mirror.apt.AnnotationProcessorFactory;
import com.sun.mirror.apt.Filer;
import com.sun.mirror.apt.Messager;
import com.sun.mirror.declaration.AnnotationTypeDeclaration;
import com.sun.mirror.declaration.ClassDeclaration;
import com.sun.mirror.declaration.Declaration;
import com.sun.mirror.declaration.InterfaceDeclaration;
import com.sun.mirror.type.ClassType;
import com.sun.mirror.type.InterfaceType;
import com.sun.mirror.util.SourcePosition;

import java.io.File;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.lang.annotation.Annotation;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.ServiceLoader;
import java.util.Set;

import javax.annotation.processing.AbstractProcessor;
import javax.annotation.processing.RoundEnvironment;
import javax.annotation.processing.SupportedAnnotationTypes;
import javax.lang.model.SourceVersion;
import javax.lang.model.element.Element;
import javax.lang.model.element.ElementKind;
import javax.lang.model.element.TypeElement;
import javax.lang.model.type.TypeKind;
import javax.lang.model.type.TypeMirror;
import javax.tools.Diagnostic;
import javax.tools.FileObject;
import javax.tools.StandardLocation;

@SupportedAnnotationTypes("*")
public class AptProcessor extends AbstractProcessor
{
    private RoundEnvironment round;
    private final List<PrintWriter> writers = new ArrayList<PrintWriter>();

    @Override
    public SourceVersion getSupportedSourceVersion()
    {
        return SourceVersion.latestSupported();
    }

    @Override
    public boolean process(Set<? extends TypeElement> annotations, RoundEnvironment round)
    {
        this.round = round;
        // Of apt's environment members, only getMessager, getFiler and
        // getDeclarationsAnnotatedWith are answered here, while apt's environment also gave
        // options and the type declarations of the run.
        AnnotationProcessorEnvironment env = mirror(AnnotationProcessorEnvironment.class, null);

        for (AnnotationProcessorFactory factory : ServiceLoader.load(AnnotationProcessorFactory.class, getClass().getClassLoader()))
        {
            Collection<String> supported = factory.supportedAnnotationTypes();
            Set<AnnotationTypeDeclaration> types = new HashSet<AnnotationTypeDeclaration>();

            for (TypeElement annotation : annotations)
            {
                if (supported.contains(annotation.getQualifiedName().toString()))
                {
                    types.add((AnnotationTypeDeclaration)declaration(annotation));
                }
            }

            // As apt did, a factory none of whose types occur is not asked for a processor.
            if (!types.isEmpty())
            {
                factory.getProcessorFor(types, env).process();
            }
        }

        for (PrintWriter writer : writers)
        {
            writer.close();
        }
        writers.clear();

        return false;
    }

    private <T> T mirror(Class<T> type, Element element)
    {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, new Mirror(element)));
    }

    private Declaration declaration(Element element)
    {
        if (element.getKind() == ElementKind.ANNOTATION_TYPE)
        {
            return mirror(AnnotationTypeDeclaration.class, element);
        }

        // Any element that is neither a class nor an annotation type becomes an
        // InterfaceDeclaration here, even a method or field, where apt gave such members their own
        // declaration types.
        return element.getKind().isClass() ? mirror(ClassDeclaration.class, element) : mirror(InterfaceDeclaration.class, element);
    }

    private static Element elementOf(Object mirror)
    {
        return ((Mirror)Proxy.getInvocationHandler(mirror)).element;
    }

    /**
     * Answers for the environment, its Messager and Filer (element null), and for the declarations,
     * types and positions of one element.
     */
    private class Mirror implements InvocationHandler
    {
        private final Element element;

        Mirror(Element element)
        {
            this.element = element;
        }

        @SuppressWarnings("unchecked")
        public Object invoke(Object proxy, Method method, Object[] args) throws Exception
        {
            String name = method.getName();

            switch (name)
            {
            case "getMessager":
                return mirror(Messager.class, null);
            case "getFiler":
                return mirror(Filer.class, null);
            case "getDeclarationsAnnotatedWith":
                List<Declaration> found = new ArrayList<Declaration>();
                for (Element e : round.getElementsAnnotatedWith((TypeElement)elementOf(args[0])))
                {
                    found.add(declaration(e));
                }
                return found;
            case "printError":
            case "printWarning":
            case "printNotice":
                Diagnostic.Kind kind = name.equals("printError") ? Diagnostic.Kind.ERROR : name.equals("printWarning") ? Diagnostic.Kind.WARNING : Diagnostic.Kind.NOTE;
                if (args.length == 2)
                {
                    processingEnv.getMessager().printMessage(kind, (String)args[1], elementOf(args[0]));
                }
                else
                {
                    processingEnv.getMessager().printMessage(kind, (String)args[0]);
                }
                return null;
            case "createTextFile":
                FileObject file = processingEnv.getFiler().createResource(args[0] == Filer.Location.SOURCE_TREE ? StandardLocation.SOURCE_OUTPUT : StandardLocation.CLASS_OUTPUT,
                        (String)args[1], ((File)args[2]).getPath().replace(File.separatorChar, '/'));
                PrintWriter writer = new PrintWriter(args[3] == null ? file.openWriter() : new OutputStreamWriter(file.openOutputStream(), (String)args[3]));
                writers.add(writer);
                return writer;
            case "getSimpleName":
                return element.getSimpleName().toString();
            case "getQualifiedName":
                return ((TypeElement)element).getQualifiedName().toString();
            case "getAnnotation":
                return element.getAnnotation((Class<Annotation>)args[0]);
            case "getPosition":
                return mirror(SourcePosition.class, element);
            case "getSuperclass":
                TypeMirror superclass = ((TypeElement)element).getSuperclass();
                return superclass.getKind() == TypeKind.NONE ? null : mirror(ClassType.class, asElement(superclass));
            case "getSuperinterfaces":
                List<InterfaceType> interfaces = new ArrayList<InterfaceType>();
                for (TypeMirror type : ((TypeElement)element).getInterfaces())
                {
                    interfaces.add(mirror(InterfaceType.class, asElement(type)));
                }
                return interfaces;
            case "getDeclaration":
                return declaration(element);
            case "hashCode":
                return System.identityHashCode(proxy);
            case "equals":
                return proxy == args[0];
            case "toString":
                return String.valueOf(element);
            default:
                // Members not listed above throw here, where apt's mirror interfaces answer all of
                // their members.
                throw new UnsupportedOperationException(name + " is not answered by this stand-in for apt");
            }
        }

        private Element asElement(TypeMirror type)
        {
            return processingEnv.getTypeUtils().asElement(type);
        }
    }
}
