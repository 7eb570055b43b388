package org.evvevex.util;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
/**
 * This can be used to declare that a class is an SPI.
 */
public @interface Spi {
	/**
	 * Defaults to Spi.class, which marks that no fallthrough class was given.
	 */
	public Class<?> fallthrough() default Spi.class;
}
