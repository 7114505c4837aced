package com.hp.symphony.rest.http;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Sets of standard HTTP method names.
 */
public final class StandardHttpMethods {

    /**
     * The methods whose requests carry a body.
     */
    public static final Set<String> METHODS_WITH_BODY =
            Collections.unmodifiableSet(new HashSet<String>(Arrays.asList("POST", "PUT")));

    private StandardHttpMethods() {
    }
}
