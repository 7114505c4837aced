/*
 * Two read methods share /query. few binds only n, while many also binds flag and optional
 * variables of several converted types. Which method serves a request depends on how the
 * dispatcher chooses between them. many returns its converted arguments as text, so a test can
 * compare each conversion.
 */
package org.hp.symphony.rest.jobs;

import java.math.BigDecimal;
import java.net.URI;
import java.util.Arrays;
import java.util.Date;

import javax.xml.namespace.QName;

import org.hp.symphony.rest.server.UniformInterface;
import org.hp.symphony.rest.server.annotations.DispatchedPath;
import org.hp.symphony.rest.server.annotations.ProducedMime;
import org.hp.symphony.rest.server.annotations.QueryVariableBinding;
import org.hp.symphony.rest.server.listing.OrderBy;
import org.hp.symphony.rest.server.util.boolexpr.QueryExpression;

/** A test urlet: query variables bound and converted. */
@DispatchedPath("/query")
public class QueryUrlet {
    @UniformInterface.Read @ProducedMime("text/plain")
    public String few(@QueryVariableBinding("n") int n) {
        return "few " + n;
    }

    /**
     * n and flag are primitives and required. Each optional variable arrives as null when the
     * query omits it and prints as "null".
     */
    @UniformInterface.Read @ProducedMime("text/plain")
    public String many(@QueryVariableBinding("n") int n, @QueryVariableBinding("flag") boolean flag,
            @QueryVariableBinding(value = "when", required = false) Date when,
            @QueryVariableBinding(value = "uri", required = false) URI uri,
            @QueryVariableBinding(value = "qn", required = false) QName qn,
            @QueryVariableBinding(value = "dec", required = false) BigDecimal dec,
            @QueryVariableBinding(value = "ids", required = false) long[] ids,
            @QueryVariableBinding(value = "q", required = false) QueryExpression q,
            @QueryVariableBinding(value = "order", required = false) OrderBy order) {
        // The date prints as epoch milliseconds, the array through Arrays.toString, and the order
        // as the first component's property and direction joined by a colon.
        return "many " + n + " " + flag + " " + (when == null ? null : when.getTime()) + " " + uri + " " + qn + " "
                + dec + " " + Arrays.toString(ids) + " " + q + " "
                + (order == null ? null : order.getComponents().get(0).getProperty() + ":"
                        + order.getComponents().get(0).getDirection());
    }
}
