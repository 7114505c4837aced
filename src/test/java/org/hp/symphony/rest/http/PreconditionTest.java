/*
 * Checks EntityTag parsing and how Precondition evaluates the four conditional request headers
 * against an entity tag and a last-modified date. passes() parses a header, evaluates it and
 * returns true. If PreconditionFailedException is thrown, it first checks the exception's error
 * code, header name and message, then returns false. Dates one second on either side of a fixed
 * HTTP date test the boundaries: If-Modified-Since needs a strictly later date, while
 * If-Unmodified-Since also accepts an equal one.
 */
package org.hp.symphony.rest.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;

import org.hp.symphony.rest.RestErrorCodes;
import org.junit.Test;

import com.hp.symphony.rest.util.HttpDateParser;

public class PreconditionTest {

    private static final EntityTag A = new EntityTag("a");
    private static final EntityTag B = new EntityTag("b");
    private static final Date T = HttpDateParser.parseHttpDate("Sun, 06 Nov 1994 08:49:37 GMT");
    /**
     * HTTP dates carry whole seconds, so one second is the smallest shift that survives formatting
     * T and parsing it back.
     */
    private static final Date BEFORE = new Date(T.getTime() - 1000);
    private static final Date AFTER = new Date(T.getTime() + 1000);

    /**
     * Evaluation either returns or throws, so a failed precondition shows up only as the caught
     * exception.
     */
    private static boolean passes(String header, String value, EntityTag eTag, Date lastModified) {
        try {
            Precondition.parse(header, value).evaluate(eTag, lastModified);
            return true;
        } catch (PreconditionFailedException e) {
            assertEquals(RestErrorCodes.PRECONDITION_FAILED, e.getCode());
            assertEquals(header, e.getPrecondition().getHeaderName());
            // Passing the message as the assertion text shows the message itself when the header
            // name is missing from it.
            assertTrue(e.getMessage(), e.getMessage().contains(header));
            return false;
        }
    }

    @Test
    public void entityTagsParseStrongWeakEscapedAndAny() {
        // Surrounding whitespace is trimmed, and a tag without the W/ prefix is strong.
        EntityTag strong = EntityTag.parse(" \"xyz\" ");
        assertEquals("xyz", strong.getValue());
        assertFalse(strong.isWeak());
        EntityTag weak = EntityTag.parse("W/\"xyz\"");
        assertTrue(weak.isWeak());
        assertEquals("xyz", weak.getValue());
        // A weak and a strong tag with the same value are not equal.
        assertFalse(weak.equals(strong));
        assertEquals("W/\"xyz\"", weak.toString());
        assertSame(EntityTag.ANY, EntityTag.parse("*"));
        // toString must escape the embedded quotes, or parsing its output would not yield an equal
        // tag.
        EntityTag quoted = new EntityTag("say \"hi\"");
        assertEquals(quoted, EntityTag.parse(quoted.toString()));
        // Each of these lacks an opening or closing quote or is empty, and each must throw
        // IllegalArgumentException.
        for (String invalid : new String[] {"xyz", "\"xyz", "xyz\"", "W/xyz", ""}) {
            try {
                EntityTag.parse(invalid);
                fail("accepted " + invalid);
            } catch (IllegalArgumentException expected) {
                // ok
            }
        }
    }

    @Test
    public void ifMatchNeedsOneOfTheTagsOrAny() {
        assertTrue(passes("If-Match", "\"a\"", A, null));
        assertTrue(passes("If-Match", "\"x\", \"a\"", A, null));
        assertTrue(passes("If-Match", "*", B, null));
        assertFalse(passes("If-Match", "\"a\"", B, null));
        // A weak tag does not satisfy If-Match even when its value matches the strong tag A.
        assertFalse(passes("If-Match", "W/\"a\"", A, null));
    }

    @Test
    public void ifNoneMatchFailsOnAnyListedTagOrAny() {
        assertTrue(passes("If-None-Match", "\"a\"", B, null));
        assertFalse(passes("If-None-Match", "\"x\",\"a\"", A, null));
        assertFalse(passes("If-None-Match", "*", A, null));
    }

    @Test
    public void ifModifiedSinceNeedsALaterModification() {
        String date = HttpDateParser.toHttpDate(T);
        assertTrue(passes("If-Modified-Since", date, null, AFTER));
        // An equal modification time counts as not modified, so the precondition fails.
        assertFalse(passes("If-Modified-Since", date, null, T));
        assertFalse(passes("If-Modified-Since", date, null, BEFORE));
    }

    @Test
    public void ifUnmodifiedSinceRefusesALaterModification() {
        String date = HttpDateParser.toHttpDate(T);
        // An equal time is not later than the given date, so If-Unmodified-Since passes.
        assertTrue(passes("If-Unmodified-Since", date, null, T));
        assertTrue(passes("If-Unmodified-Since", date, null, BEFORE));
        assertFalse(passes("If-Unmodified-Since", date, null, AFTER));
    }

    @Test
    public void otherHeadersOrAbsentValuesAreNoPrecondition() {
        // If-Range and an absent value both yield null rather than a precondition, and the header
        // name is matched without regard to case.
        assertNull(Precondition.parse("If-Range", "\"a\""));
        assertNull(Precondition.parse("If-Match", null));
        assertEquals(Precondition.Type.ENTITY_TAG, Precondition.parse("if-none-match", "\"a\"").getType());
    }

    @Test
    public void equalPreconditionsAreOneInASet() {
        // Equality and hashing ignore the order of the listed tags, so the two parses collapse
        // into one set element.
        assertEquals(1, new HashSet<Precondition>(Arrays.asList(Precondition.parse("If-Match", "\"a\", \"b\""),
                Precondition.parse("If-Match", "\"b\", \"a\""))).size());
    }
}
