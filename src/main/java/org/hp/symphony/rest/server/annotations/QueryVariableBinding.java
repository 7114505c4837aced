/*
 * Runtime-retained marker that binds a resource method parameter to a named query variable, with a
 * required flag that defaults to true and a namespace attribute.
 */
package org.hp.symphony.rest.server.annotations;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Annotation to bind a resource method parameter to 
 * a query variable 
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.PARAMETER)
public @interface QueryVariableBinding {
	public abstract String value();
	
	public abstract boolean required() default true;
	
	public abstract String namespace() default "http://www.hp.com/2007/08/rest";
}
