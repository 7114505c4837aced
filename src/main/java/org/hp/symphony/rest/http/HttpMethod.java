package org.hp.symphony.rest.http;

/**
 * The HTTP methods, named by their exact request tokens.
 */
public enum HttpMethod {
    GET, POST, PUT, DELETE, HEAD, OPTIONS
}
