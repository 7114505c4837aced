package org.hp.symphony.rest.mime;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * An immutable media type or media range: <code>type/subtype *(;name=value)</code>.
 * Type, subtype and parameter names are lower case; the <code>charset</code> value
 * is compared ignoring case, other values exactly.
 */
public final class MediaType {

    public static final MediaType FULL_WILDCARD = valueOf("*/*");

    public static final MediaType ATOM = valueOf("application/atom+xml");

    public static final MediaType ATOM_ENTRY = valueOf("application/atom+xml;type=entry");

    public static final MediaType ATOM_FEED = valueOf("application/atom+xml;type=feed");

    public static final MediaType ATOM_SERVICE_DOCUMENT = valueOf("application/atomsvc+xml");

    public static final MediaType ATOM_CATEGORIES_DOCUMENT = valueOf("application/atomcat+xml");

    public static final MediaType TEXT_PLAIN = valueOf("text/plain");

    public static final MediaType XML = valueOf("application/xml");

    public static final MediaType OPENSEARCH = valueOf("application/opensearchdescription+xml");

    public static final MediaType CSV = valueOf("text/csv");

    public static final MediaType HTML = valueOf("text/html");

    public static final MediaType PDF = valueOf("application/pdf");

    public static final MediaType POSTSCRIPT = valueOf("application/postscript");

    public static final MediaType MS_WORD = valueOf("application/msword");

    public static final MediaType MS_EXCEL = valueOf("application/vnd.ms-excel");

    public static final MediaType MS_PPT = valueOf("application/vnd.ms-powerpoint");

    /**
     * The JSON media types, the primary one (<code>application/json</code>) first.
     */
    public static final Set<MediaType> JSON_TYPES = Collections.unmodifiableSet(new LinkedHashSet<MediaType>(
            Arrays.asList(valueOf("application/json"), valueOf("application/javascript"), valueOf("text/javascript"))));

    private final String type;

    private final String subtype;

    private final Map<String, String> parameters;

    private MediaType(String type, String subtype, Map<String, String> parameters) {
        this.type = type;
        this.subtype = subtype;
        this.parameters = parameters;
    }

    /**
     * Parses a media type or range; a bare <code>*</code> is read as <code>*&#47;*</code>.
     * @param text the media type string
     * @return the media type
     * @throws IllegalArgumentException if <code>text</code> is not a valid media type
     */
    public static MediaType valueOf(String text) {
        String[] parts = text.split(";");
        String fullType = parts.length == 0 ? "" : parts[0].trim();
        if ("*".equals(fullType)) {
            fullType = "*/*";
        }
        int slash = fullType.indexOf('/');
        String type = slash < 0 ? "" : fullType.substring(0, slash).trim().toLowerCase(Locale.ENGLISH);
        String subtype = slash < 0 ? "" : fullType.substring(slash + 1).trim().toLowerCase(Locale.ENGLISH);
        if (!isToken(type) || !isToken(subtype) || ("*".equals(type) && !"*".equals(subtype))) {
            throw new IllegalArgumentException("Invalid media type: " + text);
        }
        Map<String, String> parameters = new LinkedHashMap<String, String>();
        for (int i = 1; i < parts.length; i++) {
            int equals = parts[i].indexOf('=');
            String name = equals < 0 ? "" : parts[i].substring(0, equals).trim().toLowerCase(Locale.ENGLISH);
            if (!isToken(name)) {
                throw new IllegalArgumentException("Invalid media type parameter: " + text);
            }
            String value = parts[i].substring(equals + 1).trim();
            if (value.length() > 1 && value.startsWith("\"") && value.endsWith("\"")) {
                value = value.substring(1, value.length() - 1);
            }
            parameters.put(name, value);
        }
        return new MediaType(type, subtype, parameters);
    }

    private static boolean isToken(String text) {
        if (text.length() == 0) {
            return false;
        }
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c <= ' ' || c >= 127 || "()<>@,;:\\\"/[]?={}".indexOf(c) >= 0) {
                return false;
            }
        }
        return true;
    }

    public String getType() {
        return type;
    }

    public String getSubtype() {
        return subtype;
    }

    /**
     * @return <code>true</code> only for <code>*&#47;*</code>
     */
    public boolean isAllMediaRange() {
        return "*".equals(type);
    }

    /**
     * @return <code>true</code> for <code>type/*</code> with a concrete type
     */
    public boolean isSubtypeRange() {
        return !"*".equals(type) && "*".equals(subtype);
    }

    /**
     * Tells whether this media type lies within the range <code>other</code>:
     * type and subtype match or are wildcards in <code>other</code>, and every
     * parameter of <code>other</code> is present here with an equal value.
     * @param other the media range
     * @return <code>true</code> if <code>other</code> covers this media type
     */
    public boolean isMoreOrSameSpecific(MediaType other) {
        return ("*".equals(other.type) || type.equals(other.type))
                && ("*".equals(other.subtype) || subtype.equals(other.subtype))
                && hasParameters(other.parameters);
    }

    private boolean hasParameters(Map<String, String> others) {
        for (Map.Entry<String, String> other : others.entrySet()) {
            String value = parameters.get(other.getKey());
            if (value == null || !("charset".equals(other.getKey())
                    ? value.equalsIgnoreCase(other.getValue()) : value.equals(other.getValue()))) {
                return false;
            }
        }
        return true;
    }

    /**
     * @param name the parameter name, compared ignoring case
     * @return a copy without the named parameter
     */
    public MediaType cleanParameter(String name) {
        Map<String, String> copy = new LinkedHashMap<String, String>(parameters);
        copy.remove(name.toLowerCase(Locale.ENGLISH));
        return new MediaType(type, subtype, copy);
    }

    /**
     * @return a copy without parameters
     */
    public MediaType cleanParameters() {
        return new MediaType(type, subtype, Collections.<String, String>emptyMap());
    }

    /**
     * @return <code>toString()</code> encoded as a URL query value
     */
    public String toEncodedString() {
        try {
            return URLEncoder.encode(toString(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public boolean equals(Object object) {
        if (!(object instanceof MediaType)) {
            return false;
        }
        MediaType other = (MediaType) object;
        return type.equals(other.type) && subtype.equals(other.subtype)
                && parameters.size() == other.parameters.size() && hasParameters(other.parameters);
    }

    @Override
    public int hashCode() {
        return (type.hashCode() * 31 + subtype.hashCode()) * 31 + parameters.keySet().hashCode();
    }

    @Override
    public String toString() {
        StringBuilder result = new StringBuilder(type).append('/').append(subtype);
        for (Map.Entry<String, String> parameter : parameters.entrySet()) {
            result.append(';').append(parameter.getKey()).append('=').append(parameter.getValue());
        }
        return result.toString();
    }
}
