/*
 * Runtime-visible type annotation whose spi element holds a string, empty unless set.
 */
package org.evvevex.util;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface SpiProvider {
	public String spi() default "";
}
