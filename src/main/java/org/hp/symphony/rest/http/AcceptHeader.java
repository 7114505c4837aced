package org.hp.symphony.rest.http;

import com.hp.symphony.rest.l10n.L10n;
import com.hp.symphony.rest.l10n.L10nRest;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hp.symphony.rest.mime.MediaType;

/**
 * Class for evaluating an Accept HTTP header.
 * An instance of this class is immutable.
 *
 */
public final class AcceptHeader {

    private static final Log LOG =
        LogFactory.getLog(AcceptHeader.class);

    private List<ValuedMediaType> mediaTypes;

    /**
     * Creates an AcceptHeader based on a valid Accept header string.
     * @param headerValue the string to parse
     */
    public AcceptHeader(String headerValue) {
        // A missing header is read as the full wildcard rather than as an empty list of ranges.
        if (headerValue == null) {
            headerValue = MediaType.FULL_WILDCARD.toString();
        }
        // The parsed list may be empty, for example for "" or when every entry is dropped, unlike
        // with the collection constructor. It is wrapped as unmodifiable, so getValuedMediaTypes
        // can return it directly.
        mediaTypes = Collections.unmodifiableList(parseAcceptHeader(headerValue));
    }

    /**
     * Creates an AcceptHeader based on a valid list of valued media types.
     * @param mediaTypes a non-empty list of values media types
     * @throws IllegalArgumentException if the list is empty.
     */
    public AcceptHeader(Collection<ValuedMediaType> mediaTypes) {
        // An empty collection is rejected here. A null collection fails on isEmpty with a
        // NullPointerException.
        if (mediaTypes.isEmpty()) {
            throw new IllegalArgumentException();
        }
        // The copy keeps later changes to the caller's collection from showing through.
        this.mediaTypes = Collections.unmodifiableList(new ArrayList<ValuedMediaType>(mediaTypes));
    }

    private List<ValuedMediaType> parseAcceptHeader(String headerValue) {
        List<ValuedMediaType> result = new ArrayList<ValuedMediaType>();
        // Empty pieces such as the middle of "a/b,,c/d" are skipped. Entries that fail to parse
        // come back as null and are left out, so the remaining entries keep their order.
        String[] mediaRangesWithAccepts = headerValue.split(",");
        for (String mediaRange : mediaRangesWithAccepts) {
            if (mediaRange.length() != 0) {
                ValuedMediaType newMediaType = parseMediaRangeWithAccept(mediaRange);
                if (newMediaType != null) {
                    result.add(newMediaType);
                }
            }
        }
        return result;
    }

    private ValuedMediaType parseMediaRangeWithAccept(String mediaRange) {
        // String.split drops trailing empty strings, so a length of 0 only happens when the range
        // is made of ';' characters alone, e.g. ";;".
        String[] parameters = mediaRange.split(";");
        if (parameters.length == 0) {
            L10nRest localizedMessage = new L10nRest("AcceptHeader.invalid", new Object[]{mediaRange});
            throw new IllegalArgumentException(localizedMessage.toString());
        }
        // Without a q parameter the weight is 1, which is stored as 1000.
        String qValue = "1";
        StringBuilder cutMediaRange = new StringBuilder(mediaRange.length());
        cutMediaRange.append(parameters[0]);
        // Charset parameters are removed from the range. The first q parameter ends the loop, so
        // nothing after it is kept. Parameters that do not split into exactly one name and value
        // are kept as written.
        for (int pos = 1; pos < parameters.length; pos++) {
            String parameter = parameters[pos];
            String[] nameValuePair = parameter.split("=");
            if (nameValuePair.length == 2) {
                // Locale.ENGLISH keeps the lowercasing of the name independent of the default
                // locale.
                String name = nameValuePair[0].trim().toLowerCase(Locale.ENGLISH);
                String value = nameValuePair[1].trim();
                if ("charset".equals(name)) {
                    continue;
                }
                if ("q".equals(name)) {
                    qValue = value;
                    break;
                }
            }
            cutMediaRange.append(';');
            cutMediaRange.append(parameter);
        }
        // NumberFormatException is an IllegalArgumentException, so a q such as "abc" is logged and
        // skipped here too, like an out-of-range q.
        try {
            return new ValuedMediaType(cutMediaRange.toString(), new BigDecimal(qValue));
        } catch (IllegalArgumentException iae) {
            L10n localizedMessage =
                new L10nRest("AcceptHeader.invalidMediaRange").arg(cutMediaRange);
            LOG.warn(localizedMessage,
                     iae);
        }
        return null;
    }

    /**
     * The weight is held as an integer in thousandths, from 0 to 1000. For example, q=0.8 is
     * stored as 800.
     */
    public static final class ValuedMediaType {

        private final int qValue;
        private final MediaType mediaType;

        public ValuedMediaType(MediaType mediaType) {
            this(mediaType, BigDecimal.ONE);
        }

        public ValuedMediaType(MediaType mediaType, BigDecimal qValue) {
            if (mediaType == null) {
                throw new NullPointerException("mediaType");
            }
            checkQValueRange(qValue);
            this.mediaType = mediaType;
            // The range check runs first, so this conversion never truncates. For example, 0.25
            // becomes 250.
            this.qValue = qValue.movePointRight(3).intValue();
        }

        private void checkQValueRange(BigDecimal qValue) {
            // More than three decimal places is rejected, so 0.0005 fails. So does 0.5000, whose
            // scale is 4.
            if (qValue.scale() > 3) {
                throw new IllegalArgumentException(qValue.toString());
            }
            int intValue = qValue.movePointRight(3).intValue();
            // For example, q=1.5 gives 1500 and is rejected, as is any negative q.
            if (intValue > 1000 || intValue < 0) {
                throw new IllegalArgumentException(qValue.toString());
            }
        }

        /**
         * The q value is checked before the media type string is parsed. Unlike the public
         * constructors, there is no null check here.
         */
        ValuedMediaType(String mediaTypeString, BigDecimal qValueObject) {
            checkQValueRange(qValueObject);
            this.qValue = qValueObject.movePointRight(3).intValue();
            this.mediaType = MediaType.valueOf(mediaTypeString);
        }

        public int getQValue() {
            return qValue;
        }

        public MediaType getMediaType() {
            return mediaType;
        }

        @Override
        public String toString() {
            // The value is shown with three decimals. For example, 800 prints as ";q=0.800".
            return mediaType.toString() + ";q=" + new BigDecimal(qValue).movePointLeft(3);
        }

    }

    public List<ValuedMediaType> getValuedMediaTypes() {
        return mediaTypes;
    }

    @Override
    public String toString() {
        StringBuilder result = new StringBuilder();
        for (ValuedMediaType valuedMediaType : mediaTypes) {
            if (result.length() != 0) {
                result.append(", ");
            }
            result.append(valuedMediaType.mediaType.toString());
            result.append(";q=");
            // toPlainString keeps the value out of exponent notation, e.g. 0 prints as "0.000".
            result.append(new BigDecimal(valuedMediaType.qValue).movePointLeft(3).toPlainString());
        }
        return result.toString();
    }

    /**
     * Evaluates the acceptance of the <code>candidateMediaType</code>.
     *
     * The evaluation is performed on the base of the list of
     * valued media types provided to the <code>Accept</code> header,
     * observing the specificity of the media ranges involved.
     *
     * Among the <code>ValuedMediaType</code>s whose media range covers
     * the candidate, the most specific one is chosen, and its
     * <code>qValue</code> is the result of the method invocation.
     * If no media range covers the candidate, the result is
     * <code>0</code> (unacceptable).
     *
     * @param candidateMediaType the media type to test
     * @return the <code>qValue</code> based on a most-specific comparison
     */
    public int evaluateCandidate(MediaType candidateMediaType) {
        ValuedMediaType previousMatch = null;
        for (ValuedMediaType valueMediaType : mediaTypes) {
            if (candidateMediaType.isMoreOrSameSpecific(valueMediaType.getMediaType()) &&
                (previousMatch == null
                 || valueMediaType.getMediaType().isMoreOrSameSpecific(previousMatch.getMediaType()))) {
                previousMatch = valueMediaType;
            }
        }
        // No covering range gives 0, the same value as an explicit q=0.
        return previousMatch == null ? 0 : previousMatch.getQValue();
    }

    /**
     * Evaluates the acceptance of the <code>candidateMediaType</code>
     * as done by {@link #evaluateCandidate(MediaType)}.
     *
     * @param candidateMediaType the media type to test
     * @return <code>true</code> if the resulting <code>qValue</code> is greater than 0
     */
    public boolean isAcceptable(MediaType candidateMediaType) {
        return evaluateCandidate(candidateMediaType) > 0;
    }

}
