/*
 * Checks MediaType parsing, printing, equality and matching by parsing text through the mt helper
 * and comparing the results with each other and with the class's predefined constants. Parsing
 * must trim the text, lower-case the type, the subtype and the parameter names, and strip quotes.
 * Printing must round-trip through parsing. Equality ignores parameter order and the case of the
 * charset value only. isMoreOrSameSpecific follows a cover rule that runs from the full wildcard
 * down to parameters, and removing a parameter returns a new value without changing the receiver.
 */
package org.hp.symphony.rest.mime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.net.URLDecoder;

import org.junit.Test;

public class MediaTypeTest {

    private static MediaType mt(String text) {
        return MediaType.valueOf(text);
    }

    @Test
    public void parsingTrimsLowerCasesAndUnquotes() {
        // The padding, the mixed case and the spaces around ';' and '=' are all dropped, so the
        // parsed value equals ATOM_ENTRY and prints in compact form.
        MediaType parsed = mt("  Application/Atom+XML ;  Type = entry ");
        assertEquals("application", parsed.getType());
        assertEquals("atom+xml", parsed.getSubtype());
        assertEquals(MediaType.ATOM_ENTRY, parsed);
        assertEquals("application/atom+xml;type=entry", parsed.toString());
        // Quotes around a parameter value are removed and the charset value is compared without
        // case, so a quoted "UTF-8" equals a bare "utf-8".
        assertEquals(mt("text/plain;charset=utf-8"), mt("text/plain; charset=\"UTF-8\""));
        assertEquals(MediaType.FULL_WILDCARD, mt("*"));
        assertEquals("text/plain", MediaType.TEXT_PLAIN.toString());
    }

    @Test
    public void invalidInputThrowsIllegalArgumentException() {
        // Each entry breaks one rule: empty or blank text, a missing slash, an empty type or
        // subtype, a wildcard type with a concrete subtype, a space or '@' inside a token, a
        // parameter with no name or no '=', or a second slash.
        String[] invalid = {"", "  ", "text", "text/", "/plain", "*/plain", "te xt/plain", "text/pl@in",
            "text/plain;=x", "text/plain;novalue", "text/plain/x"};
        for (String text : invalid) {
            try {
                mt(text);
                fail("accepted " + text);
            } catch (IllegalArgumentException expected) {
                // ok
            }
        }
    }

    @Test
    public void toStringRoundTripsAndEncodes() {
        String[] texts = {"*/*", "text/*", "application/atom+xml;type=feed", "text/plain;charset=UTF-8;format=flowed"};
        for (String text : texts) {
            MediaType type = mt(text);
            // The printed form keeps the parameter order and the value case of the input, so
            // "UTF-8" stays upper-case.
            assertEquals(text, type.toString());
            assertEquals(type, mt(type.toString()));
        }
        // The encoded form must not contain '+', ';', '=' or a space, and URL-decoding it as UTF-8
        // must parse back to the same type.
        String encoded = MediaType.ATOM_ENTRY.toEncodedString();
        for (char c : "+;= ".toCharArray()) {
            assertFalse(encoded, encoded.indexOf(c) >= 0);
        }
        try {
            assertEquals(MediaType.ATOM_ENTRY, mt(URLDecoder.decode(encoded, "UTF-8")));
        } catch (java.io.UnsupportedEncodingException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void equalityIgnoresParameterOrderAndCharsetCaseOnly() {
        MediaType a = mt("text/plain;charset=UTF-8;format=flowed");
        MediaType b = mt("TEXT/Plain;Format=flowed;CHARSET=utf-8");
        assertEquals(a, b);
        // Equal values must hash alike, so the hash has to be built from the same normalized parts
        // that equals compares.
        assertEquals(a.hashCode(), b.hashCode());
        // Only charset values ignore case, so the "type" values "entry" and "Entry" make two
        // unequal types.
        assertNotEquals(mt("a/b;type=entry"), mt("a/b;type=Entry"));
        // Both directions are checked because ATOM_ENTRY carries a parameter that ATOM lacks, and
        // equality must still be symmetric.
        assertNotEquals(MediaType.ATOM, MediaType.ATOM_ENTRY);
        assertNotEquals(MediaType.ATOM_ENTRY, MediaType.ATOM);
        assertNotEquals(mt("a/b;x=1"), mt("a/b;y=1"));
        assertNotEquals(mt("text/plain"), mt("text/html"));
        // Membership in JSON_TYPES goes through equals, so a parse with different casing still
        // matches.
        assertTrue(MediaType.JSON_TYPES.contains(mt("Application/JSON")));
    }

    /** The cover rule: a.isMoreOrSameSpecific(b) means "b covers a". */
    @Test
    public void moreOrSameSpecificFollowsTheCoverRule() {
        // Each pair is read as {a, b} where b covers a. That holds for the same type, for a
        // wildcard on the right, or for a right side whose parameters are a subset of the left's,
        // with charset compared without case.
        String[][] covered = {
            {"text/plain", "text/plain"}, {"text/plain", "text/*"}, {"text/plain", "*/*"},
            {"*/*", "*/*"}, {"text/*", "*/*"}, {"application/atom+xml;type=entry", "*/*"},
            {"application/atom+xml;type=entry", "application/atom+xml"},
            {"application/xml;charset=UTF-8", "application/xml"},
            {"application/xml;charset=utf-8;a=1", "application/xml;charset=UTF-8"},
        };
        // Each pair fails the cover: the more general range is on the left, the right has a
        // parameter the left lacks or holds with another value, the subtype or type differs, or
        // the charset values differ beyond case.
        String[][] notCovered = {
            {"text/*", "text/plain"}, {"*/*", "text/plain"}, {"*/*", "text/*"},
            {"application/atom+xml", "application/atom+xml;type=entry"},
            {"application/atom+xml;type=feed", "application/atom+xml;type=entry"},
            {"application/atomsvc+xml", "application/atom+xml"},
            {"text/html", "text/plain"}, {"image/plain", "text/*"},
            {"application/xml;charset=latin1", "application/xml;charset=UTF-8"},
        };
        for (String[] pair : covered) {
            assertTrue(pair[0] + " in " + pair[1], mt(pair[0]).isMoreOrSameSpecific(mt(pair[1])));
        }
        for (String[] pair : notCovered) {
            assertFalse(pair[0] + " in " + pair[1], mt(pair[0]).isMoreOrSameSpecific(mt(pair[1])));
        }
        assertTrue(MediaType.FULL_WILDCARD.isAllMediaRange());
        assertFalse(MediaType.FULL_WILDCARD.isSubtypeRange());
        assertTrue(mt("text/*").isSubtypeRange());
        assertFalse(mt("text/*").isAllMediaRange());
        assertFalse(MediaType.TEXT_PLAIN.isSubtypeRange());
    }

    @Test
    public void cleanParameterRemovesOnlyTheNamedParameterFromACopy() {
        MediaType original = mt("text/plain;charset=UTF-8;format=flowed");
        // The parameter name is matched without case, and removing a name that is absent gives a
        // value equal to the original.
        assertEquals(mt("text/plain;format=flowed"), original.cleanParameter("CharSet"));
        assertEquals(original, original.cleanParameter("level"));
        assertEquals(MediaType.TEXT_PLAIN, original.cleanParameters());
        // The original still prints every parameter, which shows that neither clean method changed
        // it.
        assertEquals("text/plain;charset=UTF-8;format=flowed", original.toString());
    }
}
