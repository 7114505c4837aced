/*
 * Describes one formal parameter of a REST method and turns the raw string values of the request
 * variable it is bound to into that parameter's Java type. The constructor reads the metadata
 * once. It classifies the parameter as a path variable, a query variable or unannotated, and picks
 * a ValueConvertor from the declared type. Callers then fetch that convertor through getConvertor
 * and call convert for a single value or convertArray for repeated values. Conversion failures
 * surface as ServerRestException with a client error code, and the localized message names the bad
 * value, the target class and this parameter's name.
 */
package com.hp.symphony.rest.server.registry;

import com.hp.symphony.rest.l10n.L10n;
import com.hp.symphony.rest.l10n.L10nRest;
import com.hp.symphony.rest.server.listing.OrderByImpl;
import com.hp.symphony.rest.server.registry.metadata.FormalParameterMetadata;
import com.hp.symphony.rest.util.HttpDateParser;

import java.lang.reflect.Array;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Arrays;
import java.util.Date;

import javax.xml.namespace.QName;

import org.hp.symphony.rest.RestErrorCodes;
import org.hp.symphony.rest.server.ServerRestException;
import org.hp.symphony.rest.server.listing.OrderBy;
import org.hp.symphony.rest.server.util.boolexpr.QueryExpression;
import org.hp.symphony.rest.server.util.boolexpr.QueryParser;

/**
 * An object representing a single method's formal parameter
 */
public final class FormalParameterRecord {
    
    /**
     * How the parameter is bound: to a URI template variable, to a query variable, or to neither,
     * in which case it has no name and no convertor.
     */
    public static enum ParameterType {
        NO_ANNOTATION,
        PATH_VARIABLE,
        QUERY_VARIABLE
    }
    
    private final ParameterType parameterType;
    private final Class<?> javaType;
    private final String name;
    /**
     * Only a query binding can make this true; path variables and unannotated parameters store
     * false.
     */
    private final boolean mandatoryQueryParameter;
    /**
     * Null exactly when parameterType is NO_ANNOTATION; getConvertor refuses that case instead of
     * returning null.
     */
    private final ValueConvertor convertor;
    
    /**
     * Creates a new instance
     * @param formalParameterMetadata the formal parameter metadata
     */
    FormalParameterRecord(FormalParameterMetadata formalParameterMetadata) {
        this.javaType = formalParameterMetadata.getType();
        // The URI variable binding is checked first. If the metadata carries both bindings, the
        // parameter is treated as a path variable and the query binding, with its required flag,
        // is ignored.
        if (formalParameterMetadata.getUriVariableBinding() != null) {
            parameterType = ParameterType.PATH_VARIABLE;
            name = formalParameterMetadata.getUriVariableBinding().getVariableName();
            mandatoryQueryParameter = false;
            convertor = getValueConvertor(formalParameterMetadata.getType());
        } else if (formalParameterMetadata.getQueryVariableBinding() != null) {
            parameterType = ParameterType.QUERY_VARIABLE;
            name = formalParameterMetadata.getQueryVariableBinding().getVariableName();
            mandatoryQueryParameter = formalParameterMetadata.getQueryVariableBinding().isRequired();
            convertor = getValueConvertor(formalParameterMetadata.getType());
        } else {
            // A parameter with neither binding gets no name and no convertor, so it cannot be
            // filled from a request variable through this record.
            parameterType = ParameterType.NO_ANNOTATION;
            name = null;
            mandatoryQueryParameter = false;
            convertor = null;
        }
    }
    
    /**
     * Matches the declared type exactly, not by assignability, and serves both the scalar and the
     * array form with one convertor, because the caller chooses between convert and convertArray.
     * Primitive types wrap the boxed convertor, so nulls are rejected and arrays are built as
     * primitive arrays. Any type not listed, such as String or String[], falls through to the
     * shared identity convertor, which hands the raw strings back unchanged.
     */
    private ValueConvertor getValueConvertor(Class<?> type) {
        if (type.equals(Boolean.class)||type.equals(Boolean[].class)) {
            return new BooleanConvertor();
        } else if (type.equals(boolean.class)||type.equals(boolean[].class)) {
            // Example: a boolean[] parameter gets this wrapper, so convertArray builds a boolean[]
            // through Array.newInstance, and Array.set unboxes each Boolean result into it.
            return new PrimitiveTypeConvertor(new BooleanConvertor(), boolean.class);
        } else if (type.equals(Date.class)||type.equals(Date[].class)) {
            return new DateConvertor();
        } else if (type.equals(QName.class)||type.equals(QName[].class)) {
            return new QNameConvertor();
        } else if (type.equals(URI.class)||type.equals(URI[].class)) {
            return new UriConvertor();
        } else if (type.equals(BigDecimal.class)||type.equals(BigDecimal[].class)) {
            return new BigDecimalConvertor();
        } else if (type.equals(BigInteger.class)||type.equals(BigInteger[].class)) {
            return new BigIntegerConvertor();
        } else if (type.equals(Byte.class)||type.equals(Byte[].class)) {
            return new ByteConvertor();
        } else if (type.equals(byte.class)||type.equals(byte[].class)) {
            return new PrimitiveTypeConvertor(new ByteConvertor(), byte.class);
        } else if (type.equals(Short.class)||type.equals(Short[].class)) {
            return new ShortConvertor();
        } else if (type.equals(short.class)||type.equals(short[].class)) {
            return new PrimitiveTypeConvertor(new ShortConvertor(), short.class);
        } else if (type.equals(Integer.class)||type.equals(Integer[].class)) {
            return new IntegerConvertor();
        } else if (type.equals(int.class)||type.equals(int[].class)) {
            return new PrimitiveTypeConvertor(new IntegerConvertor(), int.class);
        } else if (type.equals(Long.class)||type.equals(Long[].class)) {
            return new LongConvertor();
        } else if (type.equals(long.class)||type.equals(long[].class)) {
            return new PrimitiveTypeConvertor(new LongConvertor(), long.class);
        } else if (type.equals(Float.class)||type.equals(Float[].class)) {
            return new FloatConvertor();
        } else if (type.equals(float.class)||type.equals(float[].class)) {
            return new PrimitiveTypeConvertor(new FloatConvertor(), float.class);
        } else if (type.equals(Double.class)||type.equals(Double[].class)) {
            return new DoubleConvertor();
        } else if (type.equals(double.class)||type.equals(double[].class)) {
            return new PrimitiveTypeConvertor(new DoubleConvertor(), double.class);
        } else if (type.equals(QueryExpression.class)||type.equals(QueryExpression[].class)) {
            return new QueryExpressionConvertor();
        } else if (type.equals(OrderBy.class)||type.equals(OrderBy[].class)) {
            return new OrderByConvertor();
        }
        return IDENTITY_CONVERTOR;
    }

    /**
     * Gets the parameter type - URI, Query, etc.
     * @return the parameter type
     */
    public ParameterType getParameterType() {
        return parameterType;
    }

    /**
     * Gets the java type of the formal parameter
     * @return the java type of the formal parameter
     */
    public Class<?> getJavaType() {
        return javaType;
    }

    /**
     * Gets the name of the parameter
     * @return the name of the parameter
     */
    public String getName() {
        return name;
    }
    

    /**
     * Gets whether this is a required query parameter
     * @return true if this is a required query parameter
     */
    public boolean isMandatoryQueryParameter() {
        return mandatoryQueryParameter;
    }

    /**
     * Throws IllegalStateException for unannotated parameters because they were given no
     * convertor; for bound parameters the result is never null.
     */
    public ValueConvertor getConvertor() {
        if (getParameterType() == ParameterType.NO_ANNOTATION) {
            throw new IllegalStateException();
        }
        return convertor;
    }
    
    /**
     * One shared instance is enough because IdentityConvertor keeps no state and, being a static
     * nested class, needs no owning record.
     */
    private static final ValueConvertor IDENTITY_CONVERTOR = new IdentityConvertor();
    
    /**
     * convert handles one request value and convertArray handles a multi-valued one; every
     * implementation in this class returns null for a null array.
     */
    public interface ValueConvertor {
        Object convert(String value) throws ServerRestException;
        Object convertArray(String[] value) throws ServerRestException;
    }
    
    private static class IdentityConvertor implements ValueConvertor {

        @Override
        public String convert(String value) {
            return value;
        }

        @Override
        public Object convertArray(String[] value) throws ServerRestException {
            // Returns the caller's array itself, not a copy.
            return value;
        }
    }

    /**
     * Shared base for convertors that parse each element on its own: subclasses supply convert and
     * newArray, while this class creates the errors and assembles arrays. It is an inner class so
     * that the error message can include the owning parameter's name.
     */
    private abstract class BaseValueConvertor implements ValueConvertor{
            /**
             * Builds the client-error exception for unparseable input; the cause is null when this
             * code itself detected the failure rather than a parser.
             */
            ServerRestException createCannotConvertException(String value, Class<?> targetClass, Exception e) {
            @SuppressWarnings("unchecked")
            L10n localizedMessage = new L10nRest("FormalParameterRecord.cannotConvert")
                    .arg(value)
                    .arg(targetClass)
                    .arg(getName());
            return new ServerRestException(localizedMessage, RestErrorCodes.CLIENT_ERROR, e);
            
        }
        public Object convertArray(String[] values) throws ServerRestException {
            if (values == null) {
                return null;
            }
            // newArray decides the element type, e.g. Integer[] for IntegerConvertor but int[] for
            // a PrimitiveTypeConvertor built with int.class.
            Object resultArr = newArray(values.length);
            for (int i = 0; i < values.length; i++) {
                // The first element that fails to convert aborts the whole array with its
                // exception, so no partial result is returned.
                Object o = convert(values[i]);
                Array.set(resultArr, i, o);
            }
            return resultArr;
        }
        
        protected abstract Object newArray(int size);
    }
    
    /**
     * Treats a boolean parameter as a flag: presence means true and absence false, whatever text
     * was sent, so "false" also converts to true.
     */
    private class BooleanConvertor implements ValueConvertor {

        @Override
        public Boolean convert(String value) throws ServerRestException {
            return value != null;
        }

        @Override
        public Object convertArray(String[] value) throws ServerRestException {
            // A non-null array means the parameter was present, and every element becomes true
            // regardless of its content, e.g. ["a", ""] gives [true, true].
            if (value == null) {
                return null;
            }
            Boolean[] ba = new Boolean[value.length];
            Arrays.fill(ba, true);
            return ba;
        }
    }
    
    private class DateConvertor extends BaseValueConvertor{

        @Override
        public Date convert(String value) throws ServerRestException {
            try {
                // Null passes through as null; a parse failure reported as
                // IllegalArgumentException becomes the client error with that exception as cause.
                return value == null ? null : HttpDateParser.parseHttpDate(value);
            } catch (IllegalArgumentException e) {
                throw createCannotConvertException(value, Date.class, e);
            }
        }

        @Override
        protected Object[] newArray(int size) {
            return new Date[size];
        }
    }
    
    private class QNameConvertor extends BaseValueConvertor {

        @Override
        public Object convert(String value) throws ServerRestException {
            if (value == null) {
                return null;
            }
            // Expects the form {namespace}local. Example: "{urn:x}item" gives nsStart 0 and nsEnd
            // 6, so the namespace is "urn:x" and the local part is "item"; any text before the '{'
            // is dropped.
            int nsStart = value.indexOf('{');
            int nsEnd = value.indexOf('}');
            // Rejects input with no '{', with no '}' (an nsEnd of -1 is below any found nsStart),
            // or whose first '}' comes before the first '{'. The cause is null because no parser
            // failed.
            if (nsStart == -1 || nsEnd < nsStart) {
                throw createCannotConvertException(value, QName.class, null);
            }
            String ns = value.substring(nsStart + 1, nsEnd);
            String local = value.substring(nsEnd + 1);
            return new QName(ns, local);
        }

        @Override
        protected Object[] newArray(int size) {
            return new QName[size];
        }
        
    }
    
    private class UriConvertor extends BaseValueConvertor {

        @Override
        public Object convert(String value) throws ServerRestException {
            if (value == null) {
                return null;
            }
            try {
                return new URI(value);
            } catch (URISyntaxException e) {
                // URI syntax errors become client errors that keep the URISyntaxException as
                // cause.
                throw createCannotConvertException(value, URI.class, e);
            }
        }
        
        @Override
        protected Object[] newArray(int size) {
            return new URI[size];
        }

    }
    
    /**
     * Adapts a boxed-type convertor to a primitive parameter. Values come from the wrapped
     * convertor, but a null result is refused because a primitive cannot hold it, and arrays are
     * created with the primitive component type.
     */
    private class PrimitiveTypeConvertor extends BaseValueConvertor{
        private final ValueConvertor bigTypeConvertor;
        private final Class<?> targetClass;
        
        PrimitiveTypeConvertor(ValueConvertor bigTypeConvertor, Class<?> targetClass) {
            this.bigTypeConvertor = bigTypeConvertor;
            this.targetClass = targetClass;
        }

        @Override
        public Object convert(String value) throws ServerRestException {
            Object result = bigTypeConvertor.convert(value);
            if (result == null) {
                // Reports the value as the literal "<null>" because there is no request text to
                // show. With BooleanConvertor this branch is never reached, since it returns false
                // for null rather than null.
                throw createCannotConvertException("<null>", targetClass, null);
            }
            return result;
        }

        @Override
        protected Object newArray(int size) {
            return Array.newInstance(targetClass, size);
        }
    }

    /**
     * Common parsing for numeric types: null maps to null, and a NumberFormatException from
     * parseValue becomes the client error naming getTargetClass.
     */
    private abstract class NumberValueConvertor<T> extends BaseValueConvertor{
        
        public final T convert(String value) throws ServerRestException {
            if (value == null) {
                return null;
            }
            try {
                return parseValue(value);
            } catch (NumberFormatException nfe) {
                // Example: "300" for a Byte parameter makes Byte.valueOf throw
                // NumberFormatException because it exceeds 127, so the client gets a conversion
                // error instead of a wrapped value.
                throw createCannotConvertException(value, getTargetClass(), nfe);
            }
        }
        
        abstract T parseValue(String value);
        abstract Class<T> getTargetClass();
    }
    
    private class ByteConvertor extends NumberValueConvertor<Byte> {

        @Override
        Byte parseValue(String value) {
            return Byte.valueOf(value);
        }

        @Override
        Class<Byte> getTargetClass() {
            return Byte.class;
        }
        @Override
        protected Object[] newArray(int size) {
            return new Byte[size];
        }
        
    }
    
    private class ShortConvertor extends NumberValueConvertor<Short> {

        @Override
        Short parseValue(String value) {
            return Short.valueOf(value);
        }

        @Override
        Class<Short> getTargetClass() {
            return Short.class;
        }
        @Override
        protected Object[] newArray(int size) {
            return new Short[size];
        }
        
    }
    
    private class IntegerConvertor extends NumberValueConvertor<Integer> {

        @Override
        Integer parseValue(String value) {
            return Integer.valueOf(value);
        }

        @Override
        Class<Integer> getTargetClass() {
            return Integer.class;
        }
        @Override
        protected Object[] newArray(int size) {
            return new Integer[size];
        }
        
    }
    
    private class LongConvertor extends NumberValueConvertor<Long> {

        @Override
        Long parseValue(String value) {
            return Long.valueOf(value);
        }

        @Override
        Class<Long> getTargetClass() {
            return Long.class;
        }
        @Override
        protected Object[] newArray(int size) {
            return new Long[size];
        }
        
    }
    
    private class FloatConvertor extends NumberValueConvertor<Float> {

        @Override
        Float parseValue(String value) {
            // Float.valueOf accepts forms such as "NaN" and turns an overflow like "1e40" into
            // Infinity instead of throwing, so such values reach the method without an error.
            return Float.valueOf(value);
        }

        @Override
        Class<Float> getTargetClass() {
            return Float.class;
        }
        @Override
        protected Object[] newArray(int size) {
            return new Float[size];
        }
        
    }
    
    private class DoubleConvertor extends NumberValueConvertor<Double> {

        @Override
        Double parseValue(String value) {
            return Double.valueOf(value);
        }

        @Override
        Class<Double> getTargetClass() {
            return Double.class;
        }
        @Override
        protected Object[] newArray(int size) {
            return new Double[size];
        }
        
    }
    
    private class BigDecimalConvertor extends NumberValueConvertor<BigDecimal> {

        @Override
        BigDecimal parseValue(String value) {
            return new BigDecimal(value);
        }

        @Override
        Class<BigDecimal> getTargetClass() {
            return BigDecimal.class;
        }
        
        @Override
        protected Object[] newArray(int size) {
            return new BigDecimal[size];
        }
        
    }
    
    private class BigIntegerConvertor extends NumberValueConvertor<BigInteger> {

        @Override
        BigInteger parseValue(String value) {
            return new BigInteger(value);
        }

        @Override
        Class<BigInteger> getTargetClass() {
            return BigInteger.class;
        }
        
        @Override
        protected Object[] newArray(int size) {
            return new BigInteger[size];
        }
        
    }

    private class QueryExpressionConvertor extends BaseValueConvertor {

        @Override
        public QueryExpression convert(String value) throws ServerRestException {
            if (value == null) {
                return null;
            }
            try {
                // A new parser is built for each value; only an IllegalStateException from it is
                // turned into the client error.
                return new QueryParser(value).parse();
            } catch (IllegalStateException se) {
                throw createCannotConvertException(value, QueryExpression.class, se);
            }
        }

        @Override
        protected Object[] newArray(int size) {
            return new QueryExpression[size];
        }
        
    }
    
    private class OrderByConvertor extends BaseValueConvertor {

        @Override
        public OrderBy convert(String value) throws ServerRestException {
            if (value == null) {
                return null;
            }
            try {
                return OrderByImpl.valueOf(value);
            } catch (IllegalArgumentException iae) {
                // An IllegalArgumentException from OrderByImpl.valueOf becomes the client error,
                // which names OrderByImpl as the target class.
                throw createCannotConvertException(value, OrderByImpl.class, iae);
            }
        }

        @Override
        protected Object[] newArray(int size) {
            return new OrderBy[size];
        }
        
    }
}
