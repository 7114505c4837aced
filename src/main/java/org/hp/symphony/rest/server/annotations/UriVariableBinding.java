package org.hp.symphony.rest.server.annotations;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Annotation to bind a resource method parameter to 
 * a path variable.
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.PARAMETER)
public @interface UriVariableBinding {
	/**
	 * Name of the path variable whose value fills the annotated parameter; it has no default and
	 * must be given.
	 */
	public abstract String value();
}
