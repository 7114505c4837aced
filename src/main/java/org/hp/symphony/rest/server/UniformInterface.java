/*
 * UniformInterface is a non-instantiable holder for four method annotations, Read, Create, Update
 * and Delete. Each is retained at runtime and meta-annotated with HttpVerb naming GET, POST, PUT
 * or DELETE, so an annotated urlet method's verb can be read by reflection; RootUrlet marks its
 * GET handler with Read.
 */
package org.hp.symphony.rest.server;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.hp.symphony.rest.http.HttpVerb;

/**
 * Nested type definitions for HTTP verbs
 *
 */
public final class UniformInterface {

    /**
     * Private constructor, so the class serves only as a namespace for the nested annotations.
     */
    private UniformInterface(){}

    /**
     * Indicator annotation for GET
     */
    @Documented
    @Retention(value=RetentionPolicy.RUNTIME)
    @Target(value=ElementType.METHOD)
    @HttpVerb("GET")
    public @interface Read {
    }

    /**
     * Indicator annotation for POST
     */
    @Documented
    @Retention(value=RetentionPolicy.RUNTIME)
    @Target(value=ElementType.METHOD)
    @HttpVerb("POST")
    public @interface Create {
    }

    /**
     * Indicator annotation for PUT
     */
    @Documented
    @Retention(value=RetentionPolicy.RUNTIME)
    @Target(value=ElementType.METHOD)
    @HttpVerb("PUT")
    public @interface Update {
    }

    /**
     * Indicator annotation for DELETE
     */
    @Documented
    @Retention(value=RetentionPolicy.RUNTIME)
    @Target(value=ElementType.METHOD)
    @HttpVerb("DELETE")
    public @interface Delete {
    }

}
