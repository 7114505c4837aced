/*
 * Checks how AcceptHeader scores a candidate media type. evaluateCandidate returns quality in
 * thousandths, so q=0.7 gives 700 and no q gives 1000. The most specific covering range decides
 * the score whatever the order of the ranges. A zero score means not acceptable, a null header
 * accepts everything, and malformed ranges are dropped.
 */
package org.hp.symphony.rest.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.hp.symphony.rest.mime.MediaType;
import org.junit.Test;

public class AcceptHeaderTest {

    /**
     * Parses the candidate string and returns its integer quality, so a range without q gives
     * 1000.
     */
    private static int q(AcceptHeader accept, String candidate) {
        return accept.evaluateCandidate(MediaType.valueOf(candidate));
    }

    /** The example of RFC 2616, section 14.1: the most specific covering range gives the q-value, whatever the order. */
    @Test
    public void mostSpecificCoveringRangeGivesTheQValue() {
        String[] headers = {
            "text/*;q=0.3, text/html;q=0.7, text/html;level=1, text/html;level=2;q=0.4, */*;q=0.5",
            "*/*;q=0.5, text/html;level=2;q=0.4, text/html;level=1, text/html;q=0.7, text/*;q=0.3",
        };
        for (String header : headers) {
            AcceptHeader accept = new AcceptHeader(header);
            assertEquals(1000, q(accept, "text/html;level=1"));
            assertEquals(700, q(accept, "text/html"));
            assertEquals(300, q(accept, "text/plain"));
            assertEquals(500, q(accept, "image/jpeg"));
            assertEquals(400, q(accept, "text/html;level=2"));
            assertEquals(700, q(accept, "text/html;level=3"));
        }
    }

    @Test
    public void zeroQualityOrNoCoveringRangeIsNotAcceptable() {
        AcceptHeader accept = new AcceptHeader("text/html;q=0, text/*");
        assertFalse(accept.isAcceptable(MediaType.valueOf("text/html")));
        assertTrue(accept.isAcceptable(MediaType.TEXT_PLAIN));
        assertFalse(accept.isAcceptable(MediaType.XML));
        // A range that carries a parameter does not cover the bare type, so application/atom+xml
        // gets 0.
        assertEquals(0, q(new AcceptHeader("application/atom+xml;type=entry"), "application/atom+xml"));
    }

    @Test
    public void absentHeaderAcceptsEverything() {
        AcceptHeader accept = new AcceptHeader((String) null);
        assertEquals(1000, q(accept, "application/atom+xml;type=feed"));
        assertEquals(1000, q(accept, "image/png"));
    }

    @Test
    public void charsetIsIgnoredAndInvalidRangesAreSkipped() {
        AcceptHeader accept = new AcceptHeader("text/plain; charset=UTF-8; q=0.8, nonsense, */x, ,application/json;q=0.25");
        assertEquals(800, q(accept, "text/plain"));
        assertEquals(250, q(accept, "application/json"));
        assertEquals(2, accept.getValuedMediaTypes().size());
        assertEquals(0, q(accept, "text/html"));
    }
}
