/*
 * Checks that a localized message can take its arguments through chained arg calls or constructor
 * varargs with the same result, that general keeps literal text unformatted, and that an unknown
 * key never throws but falls back to text that still shows the key and its arguments.
 */
package com.hp.symphony.rest.l10n;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class L10nRestTest {

    @Test
    public void messagesAreFormattedWithTheirArgumentsAndMissingKeysNeverThrow() {
        String expected = "Cannot convert value x to class java.lang.Integer for parameter p";
        assertEquals(expected, new L10nRest("FormalParameterRecord.cannotConvert").arg("x").arg(Integer.class).arg("p").toString());
        assertEquals(expected, new L10nRest("FormalParameterRecord.cannotConvert", "x", Integer.class, "p").getString());
        // The quote and the {0} inside an argument come out verbatim, so argument values are not
        // read as format patterns.
        assertEquals("Precondition failed: If-Match: it's {0}",
                new L10nRest("PreconditionFailedException.defaultMessage").arg("If-Match").arg("it's {0}").toString());
        assertEquals("literal it's {0}", L10nRest.general("literal it's {0}").toString());

        String missing = new L10nRest("No.such.key").arg("v1").arg(2).toString();
        assertTrue(missing, missing.contains("No.such.key") && missing.contains("v1") && missing.contains("2"));
        assertEquals("No.such.key", new L10nRest("No.such.key").getString());
        // An empty key only has to produce some text without throwing; that text is not checked.
        new L10nRest("").toString();
    }
}
