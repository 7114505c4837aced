/*
 * Checks HttpDateParser: parsing takes the three HTTP date formats, all as GMT, ignores
 * surrounding spaces and throws IllegalArgumentException on anything else, and formatting writes
 * the first format in GMT.
 */
package com.hp.symphony.rest.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.util.Date;

import org.junit.Test;

public class HttpDateParserTest {

    /** 1994-11-06T08:49:37Z, the example of RFC 2616, section 3.3.1. */
    private static final Date EXAMPLE = new Date(784111777000L);

    @Test
    public void theThreeHttpDateFormatsAreParsedAsGmt() {
        assertEquals(EXAMPLE, HttpDateParser.parseHttpDate("Sun, 06 Nov 1994 08:49:37 GMT"));
        assertEquals(EXAMPLE, HttpDateParser.parseHttpDate("Sunday, 06-Nov-94 08:49:37 GMT"));
        // The asctime form pads a one-digit day with a space, hence the two spaces.
        assertEquals(EXAMPLE, HttpDateParser.parseHttpDate("Sun Nov  6 08:49:37 1994"));
        assertEquals(EXAMPLE, HttpDateParser.parseHttpDate(" Sun, 06 Nov 1994 08:49:37 GMT "));
    }

    @Test
    public void formattingIsRfc1123InGmtAndRoundTrips() {
        assertEquals("Sun, 06 Nov 1994 08:49:37 GMT", HttpDateParser.toHttpDate(EXAMPLE));
        // 999 ms formats the same as 0 ms, so milliseconds are dropped, not rounded.
        assertEquals("Thu, 01 Jan 1970 00:00:00 GMT", HttpDateParser.toHttpDate(new Date(999)));
        // Cut to whole seconds so the round trip through the text can be exact.
        Date now = new Date(System.currentTimeMillis() / 1000 * 1000);
        assertEquals(now, HttpDateParser.parseHttpDate(HttpDateParser.toHttpDate(now)));
    }

    @Test
    public void badInputThrowsIllegalArgumentException() {
        // Refused: empty text, free text, a partial date, trailing text, day 32, hour 25 and the
        // ISO 8601 form.
        String[] invalid = {"", "yesterday", "06 Nov 1994", "Sun, 06 Nov 1994 08:49:37 GMT trailing",
            "Sun, 32 Nov 1994 08:49:37 GMT", "Sun, 06 Nov 1994 25:49:37 GMT", "1994-11-06T08:49:37Z"};
        for (String value : invalid) {
            try {
                HttpDateParser.parseHttpDate(value);
                fail("accepted " + value);
            } catch (IllegalArgumentException expected) {
                // ok
            }
        }
    }
}
