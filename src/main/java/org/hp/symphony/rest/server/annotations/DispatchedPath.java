package org.hp.symphony.rest.server.annotations;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.hp.symphony.rest.server.RootUrlet;

/**
 * Annotation to bind a resource class to a URI path. 
 *
 * For instance, most resources annotated as a collection 
 * use a one token path, such as  <code>/collection</code> 
 * where as sub resources may like <code>/collection/{singleMemberId}</code>.
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface DispatchedPath {

	/**
	 * 
	 * @return The URI path to which to bind the resource.
	 */
	public abstract String[] value();
	
	/**
	 * Resource classes this path is bound beneath. When left out, the only parent is RootUrlet, so
	 * one resource can sit under several parents by listing them here.
	 */
	public abstract Class<?>[] parent() default {RootUrlet.class};
}
