package com.hp.symphony.rest.util;

import java.util.Collection;
import java.util.Map;

/**
 * String helpers for debug output.
 */
public final class StringUtils {

    private StringUtils() {
    }

    /**
     * Returns the text of an object; maps and collections give one entry or element per line.
     * @param object the object, may be <code>null</code>
     * @return the text
     */
    public static String valueOf(Object object) {
        Collection<?> items;
        if (object instanceof Map<?, ?>) {
            items = ((Map<?, ?>) object).entrySet();
        } else if (object instanceof Collection<?>) {
            items = (Collection<?>) object;
        } else {
            return String.valueOf(object);
        }
        StringBuilder result = new StringBuilder("[");
        for (Object item : items) {
            result.append("\n\t\t").append(item);
        }
        return result.append(items.isEmpty() ? "]" : "\n\t]").toString();
    }
}
