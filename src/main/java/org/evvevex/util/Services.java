/*
 * Discovers implementations of a given type from provider-configuration resources named
 * META-INF/services/ followed by the type's binary name, either as fresh instances (providers) or
 * as loaded classes (spis). The static helpers build a Services for a type, instantiate every
 * listed provider up front, then offer each, in listing order, the caller's parameters through
 * initialize or make. Depending on the helper, the first taker wins or all takers are collected.
 * Lookup and I/O failures are rethrown wrapped in ServiceConfigurationError.
 */
package org.evvevex.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

public class Services<SPI> {
	private final Class<SPI> spi;
	
	private Services(Class<SPI> spi) {
		this.spi = spi;
	}

	public Class<SPI> getSPI() {
		return spi;
	}
	
	/**
	 * Uses the class loader that loaded Services itself, not the thread context loader.
	 */
	public Iterable<SPI> providers() throws ServiceConfigurationError {
		return providers(getClass().getClassLoader());
	}

	/**
	 * Every resource with that name visible to the loader is read, so several jars may each list
	 * providers; results keep resource order, then line order. Each listed class is instantiated
	 * through its no-argument constructor before this returns, and a class listed twice yields two
	 * instances.
	 */
	public Iterable<SPI> providers(ClassLoader loader) throws ServiceConfigurationError {
		try {
			List<SPI> spis = new ArrayList<SPI>();
			
			Enumeration<URL> e = loader.getResources("META-INF/services/" + spi.getName());
			while (e.hasMoreElements()) {
				URL res = e.nextElement();
				try (BufferedReader br = new BufferedReader(new InputStreamReader(res.openStream()))) {
				for (String line = br.readLine(); line != null; line = br.readLine()) {
					line = line.trim();
					// Only surrounding whitespace is trimmed, and a line is skipped only when
					// blank or starting with #, so any other text on a line is taken as part of
					// the class name.
					if (line.length() == 0 || line.startsWith("#"))
						continue;
					
					Class<?> provider = loader.loadClass(line);
					
					// asSubclass throws ClassCastException when the listed class does not extend
					// or implement the type, and the catch below wraps it.
					Class<? extends SPI> pspi = provider.asSubclass(spi);
					SPI spii = pspi.newInstance();
					spis.add(spii);
				}
				}
			}
			
			return spis;
		} catch (IOException e) {
			throw new ServiceConfigurationError(e);
		} catch (ClassNotFoundException e) {
			throw new ServiceConfigurationError(e);
		} catch (InstantiationException e) {
			throw new ServiceConfigurationError(e);
		} catch (IllegalAccessException e) {
			throw new ServiceConfigurationError(e);
		} catch (ClassCastException e) {
			throw new ServiceConfigurationError(e);
		}
	}
	
	public Iterable<Class<? extends SPI>> spis() throws ServiceConfigurationError {
		return spis(getClass().getClassLoader());
	}
	
	/**
	 * Same lookup as providers, but only loads the classes and never instantiates them.
	 */
	public Iterable<Class<? extends SPI>> spis(ClassLoader loader) throws ServiceConfigurationError {
		try {
			List<Class<? extends SPI>> spis = new ArrayList<Class<? extends SPI>>();
			
			Enumeration<URL> e = loader.getResources("META-INF/services/" + spi.getName());
			while (e.hasMoreElements()) {
				URL res = e.nextElement();
				try (BufferedReader br = new BufferedReader(new InputStreamReader(res.openStream()))) {
				for (String line = br.readLine(); line != null; line = br.readLine()) {
					line = line.trim();
					if (line.length() == 0 || line.startsWith("#"))
						continue;
					
					Class<?> provider = loader.loadClass(line);
					
					// Checked first so a mismatch names both classes; asSubclass then cannot fail.
					if (!spi.isAssignableFrom(provider))
						throw new ServiceConfigurationError("Can't assign " + provider + " to " + spi);
					
					spis.add(provider.asSubclass(spi));
				}
				}
			}
			
			return spis;
		} catch (IOException e) {
			throw new ServiceConfigurationError(e);
		} catch (ClassNotFoundException e) {
			throw new ServiceConfigurationError(e);
		} catch (ClassCastException e) {
			throw new ServiceConfigurationError(e);
		}
	}
	
	/**
	 * Joins the type name and each parameter's string form with single spaces: type a.B with
	 * parameters x and 3 gives "There was no provider for a.B x 3".
	 */
	public String makeNoServiceErrorMessage(Object... params) {
		StringBuffer sbuf = new StringBuffer();
		sbuf.append("There was no provider for ");
		sbuf.append(spi.getName());
		for (Object param : params) {
			sbuf.append(" ");
			sbuf.append(param);
		}
		return sbuf.toString();
	}
	
	public static <SPI> Services<SPI> createServices(Class<SPI> spi) {
		return new Services<SPI>(spi);
	}
	
	/**
	 * Calls initialize on each instance in listing order and returns the first that answers true,
	 * leaving later providers uninitialized. An exception from initialize stops the search, and if
	 * none accepts, the error message carries the parameter.
	 */
	public static <
		SPI extends SingleParamService<Param, T>,
		Param,
		T extends Throwable> SPI findFirstProvider(Class<SPI> spiType, Param param) throws T {
		
		Services<SPI> services = createServices(spiType);
		
		for (SPI s : services.providers()) {
			if (s.initialize(param))
				return s;
		}
		
		throw new ServiceConfigurationError(services.makeNoServiceErrorMessage(param));
	}
	
	/**
	 * Finding no accepting provider is not an error here; the result is then an empty list.
	 */
	public static <
		SPI extends SingleParamService<Param, T>,
		Param,
		T extends Throwable> List<SPI> findAllProviders(Class<SPI> spiType, Param param) throws T {
		
		List<SPI> spis = new ArrayList<SPI>();
		Services<SPI> services = createServices(spiType);
		
		for (SPI s : services.providers()) {
			if (s.initialize(param))
				spis.add(s);
		}
		
		return spis;
	}
	
	public static <
		SPI extends DoubleParamService<Param1, Param2, T>,
		Param1,
		Param2,
		T extends Throwable> SPI findFirstProvider(Class<SPI> spiType, Param1 param1, Param2 param2) throws T {
		
		Services<SPI> services = createServices(spiType);
		
		for (SPI s : services.providers()) {
			if (s.initialize(param1, param2))
				return s;
		}
		
		throw new ServiceConfigurationError(services.makeNoServiceErrorMessage(param1, param2));
	}
	
	public static <
		SPI extends DoubleParamService<Param1, Param2, T>,
		Param1,
		Param2,
		T extends Throwable> List<SPI> findAllProviders(Class<SPI> spiType, Param1 param1, Param2 param2) throws T {
		
		List<SPI> spis = new ArrayList<SPI>();
		Services<SPI> services = createServices(spiType);
		
		for (SPI s : services.providers()) {
			if (s.initialize(param1, param2))
				spis.add(s);
		}
		
		return spis;
	}
	
	/**
	 * A factory declines by returning null from make, and the first non-null product is returned
	 * rather than the factory.
	 */
	public static <
		SPI extends SingleParamFactory<Param, Return, T>,
		Param,
		Return,
		T extends Throwable> Return findFirstProviderF(Class<SPI> spiType, Param param) throws T, ServiceConfigurationError{
		
		Services<SPI> services = createServices(spiType);
		
		for (SPI f : services.providers()) {
			Return ret = f.make(param);
			if (ret != null)
				return ret;
		}
		
		throw new ServiceConfigurationError(services.makeNoServiceErrorMessage(param));
	}
	
	public static <
		SPI extends DoubleParamFactory<Param1, Param2, Return, T>,
		Param1,
		Param2,
		Return,
		T extends Throwable> Return findFirstProviderF(Class<SPI> spiType, Param1 param1, Param2 param2) throws T, ServiceConfigurationError{
		
		Services<SPI> services = createServices(spiType);
		
		for (SPI f : services.providers()) {
			Return ret = f.make(param1, param2);
			if (ret != null)
				return ret;
		}
		
		throw new ServiceConfigurationError(services.makeNoServiceErrorMessage(param1, param2));
	}
	
	public interface SingleParamService<
		Param, 
		T extends Throwable> {
		public boolean initialize(Param p) throws T;
	}
	
	public interface DoubleParamService<
		Param1,
		Param2,
		T extends Throwable> {
		
		public boolean initialize(Param1 p1, Param2 p2) throws T;
	}
	
	public interface SingleParamFactory<
		Param,
		Return,
		T extends Throwable> {
		
		public Return make(Param p) throws T;
	}
	
	public interface DoubleParamFactory<
		Param1,
		Param2,
		Return,
		T extends Throwable> {
		
		public Return make(Param1 p1, Param2 p2) throws T;
	}
}
