package org.hp.symphony.rest.server.annotations;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.hp.symphony.rest.http.HttpMethod;

/**
 * 
 * Annotation that specifies the HTTP methods supported by 
 * a resource method. The value attribute is required.
 *
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface HttpMethods {
	/**
	 * Has no default, so every annotated method must name its HTTP methods explicitly; an empty
	 * array is still legal Java.
	 */
	HttpMethod[] value();
}
