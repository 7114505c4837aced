package org.hp.symphony.rest.server.annotations;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.hp.symphony.rest.server.registry.UrletRegistry;

/**
 * Annotation for the produced mime formats of a resource method.
 * 
 * @see ConsumedMime
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface ProducedMime {
	/**
	 * When omitted, only application/atom+xml is produced, and priority falls back to the registry
	 * default of 0.5.
	 */
	String[] value() default {"application/atom+xml"};
	// default Quality Value
	double priority() default UrletRegistry.DEFAULT_PRIORITY;
}
