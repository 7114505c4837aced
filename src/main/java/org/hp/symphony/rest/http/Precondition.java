package org.hp.symphony.rest.http;

import com.hp.symphony.rest.util.HttpDateParser;

import java.util.Date;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

/**
 * Represents one precondition as defined by HTTP header.
 * This class is immutable.
 *
 * The evaluation of the precondition is performed with respect a given set of values.
 * This pairs of values are always the <code>Date</code> representing the last modified time
 * of the resource and an <code>EntityTag</code>.
 * The evaluation of the precondition takes one or the other into consideration.
 *
 */
public final class Precondition {

    /**
     * Type of the precondition: either with a set of <code>EntityTag</code>s
     * or a date representing the last modified time of the resource.
     */
    public enum Type {
        ENTITY_TAG, MODIFIED_SINCE;
    }

    private final Type type;
    private final boolean inverseMatch;
    /**
     * Exactly one of eTags and modifiedSince is set, depending on type. Both public constructors
     * keep that rule.
     */
    private final Set<EntityTag> eTags;
    private final Date modifiedSince;

    /**
     * Creates an entity tag precondition.
     * @param eTags the values to which it must be compared
     * @param inverseMatch the way the comparison must be performed:
     * if <code>true</code> must be different, otherwise equal
     */
    public Precondition(Set<EntityTag> eTags, boolean inverseMatch) {
        // The set is stored without copying, so changes made to it by the caller show through.
        this(Type.ENTITY_TAG, eTags, null, inverseMatch);
    }

    /**
     * Creates a last modified precondition.
     * @param modifiedDate the value to which it must be compared
     * @param inverseMatch the way the comparison must be performed:
     * if <code>true</code> the resource must not be modified after <code>modifiedDate</code>,
     * otherwise it must be modified after it (but not equal).
     */
    public Precondition(Date modifiedDate, boolean inverseMatch) {
        this(Type.MODIFIED_SINCE, null, modifiedDate, inverseMatch);
    }

    private Precondition(Type type, Set<EntityTag> eTags, Date modifiedSince, boolean inverseMatch) {
        this.type = type;
        this.inverseMatch = inverseMatch;
        this.modifiedSince = modifiedSince;
        this.eTags = eTags;
    }

    /**
     * Parses an HTTP header which represent a precondition and returns the corresponding <code>Precondition</code>.
     * @param headerName the <code>String</code> representing the name of HTTP header
     * @param headerValue the <code>String</code> representing the value of HTTP header
     * @return the <code>Precondition</code> corresponding to the given HTTP header name and value,
     * or <code>null</code> if the value is <code>null</code> or the header is not a precondition
     */
    public static Precondition parse(String headerName, String headerValue) {
        if (headerValue == null) {
            return null;
        }
        Type type;
        boolean inverseMatch;
        Date modifiedSince = null;
        Set<EntityTag> eTags = null;
        // Header names are compared case-insensitively. getHeaderName must stay the exact inverse
        // of this mapping.
        if ("If-None-Match".equalsIgnoreCase(headerName)) {
            type = Type.ENTITY_TAG;
            inverseMatch = true;
            eTags = parseEntityTags(headerValue);
        } else if ("If-Match".equalsIgnoreCase(headerName)) {
            type = Type.ENTITY_TAG;
            inverseMatch = false;
            eTags = parseEntityTags(headerValue);
        } else if ("If-Unmodified-Since".equalsIgnoreCase(headerName)) {
            type = Type.MODIFIED_SINCE;
            inverseMatch = true;
            modifiedSince = HttpDateParser.parseHttpDate(headerValue);
        } else if ("If-Modified-Since".equalsIgnoreCase(headerName)) {
            type = Type.MODIFIED_SINCE;
            inverseMatch = false;
            modifiedSince = HttpDateParser.parseHttpDate(headerValue);
        } else {
            // An unknown header name gives null, the same result as a null value.
            return null;
        }
        return new Precondition(type, eTags, modifiedSince, inverseMatch);
    }

    /**
     * Returns the type of the precondition.
     * @return the type of the precondition
     */
    public Type getType() {
        return type;
    }

    /**
     * Indicates whether this precondition must be evaluated inversely or not.
     * If the type is {@link Type#MODIFIED_SINCE}:
     * if <code>true</code> the resource must not be modified after the date,
     * otherwise it must be modified after it (but not equal).
     * If the type is {@link Type#ENTITY_TAG}:
     * if <code>true</code> must be different, otherwise equal
     * @return <code>true</code> if it must be applied inversely, otherwise <code>false</code>
     */
    public boolean isInverseMatch() {
        return inverseMatch;
    }

    /**
     * Returns the set of <code>EntityTag</code>s.
     * @return the set of <code>EntityTag</code>s if the type is {@link Type#ENTITY_TAG},
     * otherwise, {@code null}
     */
    public Set<EntityTag> getETags() {
        return eTags;
    }

    /**
     * Returns the modification date.
     * @return the modification date if the type is {@link Type#MODIFIED_SINCE},
     * otherwise, {@code null}
     */
    public Date getModifiedSince() {
        return modifiedSince;
    }

    /**
     * Returns the name of the HTTP header.
     * @return the name of the HTTP header
     */
    public String getHeaderName() {
        if (type == Type.ENTITY_TAG) {
            if (inverseMatch) {
                return "If-None-Match";
            } else {
                return "If-Match";
            }
        } else {
            if (inverseMatch) {
                return "If-Unmodified-Since";
            } else {
                return "If-Modified-Since";
            }
        }
    }

    /**
     * Evaluates the specified pair of values.
     * @param eTag the resource's <code>EntityTag</code>
     * @param lastModified the resource's modification date
     * @throws PreconditionFailedException if the precondition fails
     */
    public void evaluate(EntityTag eTag, Date lastModified) throws PreconditionFailedException {
        if (type == Type.ENTITY_TAG) {
            if (inverseMatch) {
                // "*" fails If-None-Match for any tag. Tag equality includes the weak flag, so
                // W/"a" does not match "a". A null tag fails only when "*" is listed.
                if (eTags.contains(EntityTag.ANY) || eTags.contains(eTag)) {
                    throw new PreconditionFailedException(this, eTag);
                }
            } else {
                // If-Match passes on "*" or an exact match, so a null tag passes only with "*".
                if (!eTags.contains(EntityTag.ANY) && !eTags.contains(eTag)) {
                    throw new PreconditionFailedException(this, eTag);
                }
            }
        } else {
            // This branch dereferences lastModified, so a MODIFIED_SINCE precondition needs a
            // non-null date. The single-argument evaluate(EntityTag) therefore suits only
            // ENTITY_TAG preconditions.
            if (inverseMatch) {
                // If-Unmodified-Since fails only when the resource is strictly newer. An equal
                // date passes.
                if (lastModified.after(modifiedSince)) {
                    throw new PreconditionFailedException(this, lastModified);
                }
            } else {
                // If-Modified-Since needs the resource to be strictly newer. An equal date fails.
                if (lastModified.before(modifiedSince) || lastModified.equals(modifiedSince)) {
                    throw new PreconditionFailedException(this, lastModified);
                }
            }
        }
    }

    /**
     * Evaluates the specified <code>EntityTag</code>. Equivalent to <code>evaluate(eTag, null)</code>.
     * @param eTag the resource's <code>EntityTag</code>
     * @throws PreconditionFailedException if the precondition fails
     */
    public void evaluate(EntityTag eTag) throws PreconditionFailedException {
        evaluate(eTag, null);
    }

    /**
     * Evaluates the specified modification date. Equivalent to <code>evaluate(null, lastModified)</code>.
     * @param lastModified the resource's modification date
     * @throws PreconditionFailedException if the precondition fails
     */
    public void evaluate(Date lastModified) throws PreconditionFailedException {
        evaluate(null, lastModified);
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof Precondition)) {
            return false;
        }
        Precondition other = (Precondition) obj;
        // only one of eTags and modifiedSince is set, depending on the type
        return (type == other.type && inverseMatch == other.inverseMatch
            && Objects.equals(eTags, other.eTags) && Objects.equals(modifiedSince, other.modifiedSince));
    }

    @Override
    public int hashCode() {
        return Objects.hash(type, inverseMatch, eTags, modifiedSince);
    }

    @Override
    public String toString() {
        if (type == Type.ENTITY_TAG) {
            return toEntityTags(eTags);
        } else {
            return HttpDateParser.toHttpDate(modifiedSince);
        }
    }

    private static Set<EntityTag> parseEntityTags(String value) {
        // Each token is trimmed by EntityTag.parse. An empty token has no quotes and throws.
        // Duplicate tags collapse into one set entry.
        String[] valueTokens = value.split(",");
        Set<EntityTag> eTags = new HashSet<EntityTag>(valueTokens.length);
        for (String token : valueTokens) {
            eTags.add(EntityTag.parse(token));
        }
        return eTags;
    }

    private static String toEntityTags(Set<EntityTag> eTags) {
        // HashSet iteration order is not defined, so the tags may print in a different order than
        // they were parsed.
        StringBuilder builder = new StringBuilder(eTags.size() * 15);
        for (EntityTag eTag : eTags) {
            if (builder.length() == 0) {
                builder.append(eTag.toString());
            } else {
                builder.append(", ").append(eTag.toString());
            }
        }
        return builder.toString();
    }

}
