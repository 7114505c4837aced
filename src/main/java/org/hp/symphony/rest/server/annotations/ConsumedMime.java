package org.hp.symphony.rest.server.annotations;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Annotation for the accepted mime formats of a resource method.
 * 
 * @see ProducedMime
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface ConsumedMime {
	/**
	 * When omitted, the method accepts only application/atom+xml; list every accepted type
	 * explicitly to take others.
	 */
	String[] value() default {"application/atom+xml"};
}
