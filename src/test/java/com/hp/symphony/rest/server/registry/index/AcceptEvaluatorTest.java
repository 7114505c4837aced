/*
 * Checks AcceptEvaluator.findBestMatch, which returns the index of the candidate media type an
 * Accept header prefers, or -1 when none is acceptable. A candidate takes the q-value of the most
 * specific range covering it; equal q-values are decided by the candidate priorities, and then in
 * favour of an Atom type.
 */
package com.hp.symphony.rest.server.registry.index;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.hp.symphony.rest.http.AcceptHeader;
import org.hp.symphony.rest.mime.MediaType;
import org.junit.Test;

public class AcceptEvaluatorTest {

    /**
     * Parses each candidate and evaluates without priorities.
     */
    private static int best(String accept, String... candidates) {
        List<MediaType> types = new ArrayList<MediaType>();
        for (String candidate : candidates) {
            types.add(MediaType.valueOf(candidate));
        }
        return new AcceptEvaluator(new AcceptHeader(accept)).findBestMatch(types);
    }

    private static int best(String accept, List<Integer> priorities, String... candidates) {
        List<MediaType> types = new ArrayList<MediaType>();
        for (String candidate : candidates) {
            types.add(MediaType.valueOf(candidate));
        }
        return new AcceptEvaluator(new AcceptHeader(accept)).findBestMatch(types, priorities);
    }

    @Test
    public void highestQValueOfTheMostSpecificRangeWins() {
        assertEquals(1, best("application/json;q=0.5, text/html;q=0.9", "application/json", "text/html"));
        assertEquals(0, best("text/*;q=0.9, text/html;q=0.1", "text/plain", "text/html"));
        assertEquals(1, best("*/*;q=0.1, application/xml", "text/plain", "application/xml"));
        assertEquals(-1, best("image/png", "text/plain", "application/xml"));
        // q=0 means not acceptable, so even a matching type gives -1.
        assertEquals(-1, best("text/plain;q=0", "text/plain"));
        // A parameter on the candidate does not stop the bare range from covering it, while the
        // atomsvc subtype is not covered.
        assertEquals(0, best("application/atom+xml", "application/atom+xml;type=entry", "application/atomsvc+xml"));
    }

    @Test
    public void priorityThenAtomBreakTies() {
        assertEquals(1, best("*/*", Arrays.asList(500, 700), "application/json", "text/plain"));
        assertEquals(0, best("*/*", Arrays.asList(700, 500), "application/json", "text/plain"));
        // a higher q-value beats a higher priority
        assertEquals(0, best("application/json, text/plain;q=0.5", Arrays.asList(500, 900), "application/json", "text/plain"));
        // Atom wins a tie of q-value and priority, whatever its position
        assertEquals(1, best("*/*", Arrays.asList(500, 500), "application/json", "application/atom+xml;type=entry"));
        assertEquals(0, best("*/*", Arrays.asList(500, 500), "application/atom+xml", "application/json"));
        // but not against a higher priority
        assertEquals(0, best("*/*", Arrays.asList(600, 500), "application/json", "application/atom+xml"));
    }
}
