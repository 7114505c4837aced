package org.hp.symphony.rest.http;

import com.hp.symphony.rest.l10n.L10nRest;

/**
 * Represents an immutable value of an <code>ETag</code> header.
 * <code>EntityTag</code> instances are immutable.
 *
 */
public final class EntityTag {

    /**
     * <code>EntityTag</code> representing the '*' value
     */
    public static final EntityTag ANY = new EntityTag("*");

    /**
     * Held de-escaped. Null is not checked.
     */
    private final String value;

    private final boolean weak;

    private static final String WEAK_TAG = "W/";

    /**
     * Creates a strong entity tag
     * @param value the non-escaped <code>ETag</code> value
     */
    public EntityTag(String value) {
        this(value, false);
    }

    /**
     * Creates an entity tag.
     * @param value the non-escaped <code>ETag</code> value
     * @param weak <code>true</code> if it is weak
     */
    public EntityTag(String value, boolean weak) {
        this.value = value;
        this.weak = weak;
    }

    /**
     * Parses an <code>ETag</code> header value and creates an <code>EntityTag</code> object from it.
     * It handles 'W/' and '*'.  It provides the equivalent de-escaped logical value.
     * @param headerValue the value of an <code>ETag</code> header
     * @return an <code>EntityTag</code> instance representing the parameter
     */
    public static EntityTag parse(String headerValue) {
        headerValue = headerValue.trim();
        if ("*".equals(headerValue)) {
            return ANY;
        }
        boolean weak = false;
        // The weak prefix is matched case-insensitively, so "w/" is accepted too.
        if (headerValue.toUpperCase().startsWith(WEAK_TAG)) {
            weak = true;
            headerValue = headerValue.substring(WEAK_TAG.length());
        }
        if (!headerValue.startsWith("\"") || !headerValue.endsWith("\"")) {
            throw new IllegalArgumentException(new L10nRest("EntityTag.noEnclosedQuotes").arg(headerValue).toString());
        }
        // strip the quotes, and if some escaped characters are found,
        // transform them into the actual characters
        headerValue = headerValue.substring(1, headerValue.length() - 1);
        // The builder is created only at the first backslash, so a value without escapes keeps the
        // substring as is. A backslash in last position has nothing to escape and is kept. For
        // example, a\"b becomes a"b.
        StringBuilder builder = null;
        for (int i = 0; i < headerValue.length(); i++) {
            if (headerValue.charAt(i) == '\\' && i + 1 < headerValue.length()) {
                if (builder == null) {
                    builder = new StringBuilder(headerValue.length());
                    builder.append(headerValue, 0, i);
                }
                // do not append the backslash, but the character it escapes
                builder.append(headerValue.charAt(++i));
            } else if (builder != null) {
                builder.append(headerValue.charAt(i));
            }
        }
        if (builder != null) {
            headerValue = builder.toString();
        }
        return new EntityTag(headerValue, weak);
    }

    /**
     * Returns the logical <code>ETag</code> value (de-escaped).
     * @return the logical <code>ETag</code> value
     */
    public String getValue() {
        return value;
    }

    /**
     * Indicates whether the <code>EntityTag</code> instance is weak or strong.
     * @return <code>true</code> if it is a weak <code>EntityTag</code>
     */
    public boolean isWeak() {
        return weak;
    }

    /**
     * Returns the HTTP header representation of this <code>EntityTag</code>.
     * Quotes in the <code>ETag</code> value are escaped before including
     * it to the result.
     * @return the HTTP representation of the entity tag
     */
    @Override
    public String toString() {
        // Any strong tag whose value is "*" prints as a bare "*", including one built with new
        // EntityTag("*").
        if (ANY.equals(this)) {
            return "*";
        }
        StringBuilder builder = new StringBuilder(WEAK_TAG.length() + value.length() + 2);
        if (weak) {
            builder.append(WEAK_TAG);
        }
        builder.append('"');
        // Only '"' is escaped. Other characters, backslash included, are written unchanged.
        for (int i = 0; i < value.length(); i++) {
            if (value.charAt(i) == '"') {
                builder.append('\\')
                       .append('"');
            } else {
                builder.append(value.charAt(i));
            }
        }
        builder.append('"');
        return builder.toString();
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + value.hashCode();
        // 1231 and 1237 are the values Boolean.hashCode uses. The fields hashed match those
        // compared in equals.
        result = prime * result + (weak ? 1231 : 1237);
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        EntityTag other = (EntityTag) obj;
        return value.equals(other.value) && weak == other.weak;
    }

}
