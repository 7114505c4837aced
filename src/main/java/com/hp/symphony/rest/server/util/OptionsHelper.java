/*
 * Formats a resource's HTTP methods as an Allow header value.
 */
package com.hp.symphony.rest.server.util;

import java.util.Set;

public class OptionsHelper
{
    private OptionsHelper()
    {
    }

    /**
     * Mutates the caller's set, which must therefore be modifiable. HEAD is added when GET is
     * present, and OPTIONS is always added. For example, {GET} yields GET, HEAD and OPTIONS in the
     * set's iteration order.
     */
    public static String buildAllowHeader(Set<String> httpMethods)
    {
        if (httpMethods.contains("GET"))
        {
            httpMethods.add("HEAD");
        }

        httpMethods.add("OPTIONS");

        StringBuilder builder = new StringBuilder(30);

        String delimit = "";

        for (String httpMethod : httpMethods)
        {
            builder.append(delimit);
            builder.append(httpMethod.toString());
            delimit = ", ";
        }

        return builder.toString();
    }
}
