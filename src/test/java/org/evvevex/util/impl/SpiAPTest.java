/*
 * Compiles one generated source per test with the system javac and AptProcessor as the processor,
 * writing classes to a temporary folder and javac's messages to a buffer. The tests check the
 * service files under META-INF/services, that Services loads a provider from them, and javac's
 * result and message for a provider with no SPI.
 */
package org.evvevex.util.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import javax.tools.ToolProvider;

import org.evvevex.util.Services;
import org.evvevex.util.walker.ChildFinder;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Runs SpiAPF under the stand-in for apt in stubs/ while javac compiles sources made here.
 */
public class SpiAPTest
{
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * JUnit makes a new test instance for each test method, so this buffer holds only one test's
     * output, and it serves as the assertion message.
     */
    private final ByteArrayOutputStream messages = new ByteArrayOutputStream();

    private int compile(File out, String name, String source) throws Exception
    {
        File file = new File(tmp.newFolder(), name + ".java");
        Files.write(file.toPath(), source.getBytes());

        // Standard input and output take javac's defaults while errors go to messages; the test
        // class path lets the sources see the library's annotations and ChildFinder, and the
        // result is 0 on success.
        return ToolProvider.getSystemJavaCompiler().run(null, null, messages, "-d", out.getPath(),
                "-cp", System.getProperty("java.class.path"), "-processor", "apt.AptProcessor", file.getPath());
    }

    private List<String> lines(File out, String spi) throws Exception
    {
        return Files.readAllLines(new File(out, "META-INF/services/" + spi).toPath());
    }

    @Test
    public void writesServiceFilesThatServicesReads() throws Exception
    {
        File out = tmp.newFolder();
        // Finder names its SPI by implementing ChildFinder, so it is listed under ChildFinder's
        // name, while Other names its SPI through the spi attribute, a type the compile does not
        // need to exist.
        assertEquals(messages.toString(), 0, compile(out, "Finder", "package p;\n"
                + "import org.evvevex.util.SpiProvider;\n"
                + "@SpiProvider public class Finder implements org.evvevex.util.walker.ChildFinder {\n"
                + "    public java.util.Map<Class, Accessors> getChildMethods(Class nodeType) { return null; }\n"
                + "}\n"
                + "@SpiProvider(spi = \"p.Named\") class Other {}\n"));

        assertEquals(Arrays.asList("p.Finder"), lines(out, ChildFinder.class.getName()));
        assertEquals(Arrays.asList("p.Other"), lines(out, "p.Named"));

        // With the test's class loader as parent, ChildFinder is the same class in both loaders,
        // so the loaded provider can be assigned to it.
        ClassLoader loader = new URLClassLoader(new URL[] { out.toURI().toURL() }, getClass().getClassLoader());
        ChildFinder finder = Services.createServices(ChildFinder.class).providers(loader).iterator().next();
        assertEquals("p.Finder", finder.getClass().getName());
    }

    @Test
    public void spiWithNoProvidersCompiles() throws Exception
    {
        File out = tmp.newFolder();
        assertEquals(messages.toString(), 0, compile(out, "Api", "@org.evvevex.util.Spi public interface Api {}\n"));
        // An SPI with no providers gets no service file, not even a META-INF folder.
        assertFalse(new File(out, "META-INF").exists());
    }

    @Test
    public void providerWithNoSpiFailsTheCompile() throws Exception
    {
        assertNotEquals(0, compile(tmp.newFolder(), "Lost", "@org.evvevex.util.SpiProvider public class Lost {}\n"));
        assertTrue(messages.toString(), messages.toString().contains("Lost.java:1: error: Type annotated with @SpiProvider but there is no indication of which SPI it implements"));
    }
}
