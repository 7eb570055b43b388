/*
 * Drives Services against the test class path, where TestSpi's service file is expected to list
 * Declining and then Accepting, and Broken's file to list a class that does not implement Broken.
 * The tests cover listing order, picking providers whose initialize accepts the parameters, the
 * error when none accepts, closing of each service file read, and the error for a listed class of
 * the wrong type.
 */
package org.evvevex.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

import org.junit.Test;

public class ServicesTest {
	public interface TestSpi extends
		Services.SingleParamService<String, RuntimeException>,
		Services.DoubleParamService<String, String, RuntimeException>,
		Services.SingleParamFactory<String, String, RuntimeException> {
	}
	
	public interface Broken {
	}
	
	public static class Declining implements TestSpi {
		public boolean initialize(String p) {
			return false;
		}
		
		public boolean initialize(String p1, String p2) {
			return false;
		}
		
		public String make(String p) {
			return null;
		}
	}
	
	public static class Accepting implements TestSpi {
		public boolean initialize(String p) {
			// Declines only the parameter "no", which the error test uses so that no provider
			// accepts.
			return !"no".equals(p);
		}
		
		public boolean initialize(String p1, String p2) {
			return !"no".equals(p1);
		}
		
		public String make(String p) {
			return "made " + p;
		}
	}
	
	/**
	 * Maps each element to its class, because the providers are fresh instances and can only be
	 * compared by type.
	 */
	private static <T> List<Class<?>> classesOf(Iterable<T> it) {
		List<Class<?>> classes = new ArrayList<Class<?>>();
		for (T t : it)
			classes.add(t.getClass());
		return classes;
	}
	
	@Test
	public void readsProvidersAndSpisInListedOrder() {
		Services<TestSpi> services = Services.createServices(TestSpi.class);
		List<Class<?>> expected = Arrays.<Class<?>>asList(Declining.class, Accepting.class);
		
		assertEquals(expected, classesOf(services.providers()));
		List<Class<?>> spis = new ArrayList<Class<?>>();
		for (Class<? extends TestSpi> c : services.spis())
			spis.add(c);
		assertEquals(expected, spis);
	}
	
	@Test
	public void findsProvidersThatAccept() {
		// Declining is listed first but its initialize returns false, so the first provider that
		// accepts "x" is Accepting, and findFirstProviderF returns what Accepting.make gives,
		// "made x".
		assertEquals(Accepting.class, Services.findFirstProvider(TestSpi.class, "x").getClass());
		assertEquals(Arrays.asList(Accepting.class), classesOf(Services.findAllProviders(TestSpi.class, "x")));
		assertEquals(Accepting.class, Services.findFirstProvider(TestSpi.class, "x", "y").getClass());
		assertEquals(Arrays.asList(Accepting.class), classesOf(Services.findAllProviders(TestSpi.class, "x", "y")));
		assertEquals("made x", Services.findFirstProviderF(TestSpi.class, "x"));
	}
	
	@Test
	public void noneAcceptingIsAnError() {
		ServiceConfigurationError e = assertThrows(ServiceConfigurationError.class,
				() -> Services.findFirstProvider(TestSpi.class, "no"));
		// The message names the SPI and ends with the parameter that no provider accepted.
		assertTrue(e.getMessage(), e.getMessage().contains(TestSpi.class.getName()));
		assertTrue(e.getMessage(), e.getMessage().endsWith(" no"));
		// With two parameters, findAllProviders gives an empty list instead of throwing.
		assertTrue(Services.findAllProviders(TestSpi.class, "no", "y").isEmpty());
	}
	
	@Test
	public void closesEachServiceFileItReads() throws Exception {
		final int[] closed = new int[1];
		// The handler is passed to the URL directly, so the test: scheme needs no global
		// registration, and every stream it opens counts its closes.
		final URL file = new URL(null, "test:" + TestSpi.class.getName(), new URLStreamHandler() {
			protected URLConnection openConnection(URL u) {
				return new URLConnection(u) {
					public void connect() {
					}
					
					public InputStream getInputStream() {
						return new ByteArrayInputStream(Accepting.class.getName().getBytes()) {
							public void close() {
								closed[0]++;
							}
						};
					}
				};
			}
		});
		// Answers every resource lookup with that one URL, so both calls below read it as the
		// service file.
		ClassLoader loader = new ClassLoader(getClass().getClassLoader()) {
			public Enumeration<URL> getResources(String name) {
				return Collections.enumeration(Arrays.asList(file));
			}
		};
		Services<TestSpi> services = Services.createServices(TestSpi.class);
		services.providers(loader);
		services.spis(loader);
		// The providers call and the spis call each read the file once, so two closes are
		// expected.
		assertEquals(2, closed[0]);
	}
	
	@Test
	public void listedClassNotOfTheSpiIsAnError() {
		Services<Broken> services = Services.createServices(Broken.class);
		assertThrows(ServiceConfigurationError.class, () -> services.providers());
		ServiceConfigurationError e = assertThrows(ServiceConfigurationError.class, () -> services.spis());
		assertTrue(e.getMessage(), e.getMessage().startsWith("Can't assign"));
	}
}
