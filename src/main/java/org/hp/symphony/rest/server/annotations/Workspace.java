package org.hp.symphony.rest.server.annotations;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Class annotation giving the workspace and collection titles
 * of a resource.
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Workspace {
	/**
	 * Neither title has a default, so every annotated class must supply both.
	 */
	String workspaceTitle();
	String collectionTitle();
}
