package com.hp.symphony.rest.util;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Parses and formats HTTP dates (RFC 2616, section 3.3.1) in GMT.
 */
public final class HttpDateParser {

    private static final String RFC1123 = "EEE, dd MMM yyyy HH:mm:ss 'GMT'";

    private static final String[] PATTERNS = {
        "EEE, dd MMM yyyy HH:mm:ss zzz", "EEEE, dd-MMM-yy HH:mm:ss zzz", "EEE MMM d HH:mm:ss yyyy"
    };

    private HttpDateParser() {
    }

    /**
     * Parses an RFC 1123, RFC 850 or asctime date.
     * @param value the header value
     * @return the date
     * @throws IllegalArgumentException if the value is not an HTTP date
     */
    public static Date parseHttpDate(String value) {
        String text = value.trim();
        for (String pattern : PATTERNS) {
            ParsePosition position = new ParsePosition(0);
            Date date = createFormat(pattern).parse(text, position);
            if (date != null && position.getIndex() == text.length()) {
                return date;
            }
        }
        throw new IllegalArgumentException("Invalid HTTP date: " + value);
    }

    /**
     * Formats a date as RFC 1123.
     * @param date the date, may be <code>null</code>
     * @return the formatted date, or <code>null</code>
     */
    public static String toHttpDate(Date date) {
        return date == null ? null : createFormat(RFC1123).format(date);
    }

    private static SimpleDateFormat createFormat(String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        format.setLenient(false);
        return format;
    }
}
