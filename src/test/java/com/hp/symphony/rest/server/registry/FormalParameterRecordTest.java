/*
 * Checks the ValueConvertor of a FormalParameterRecord, which turns the raw strings of a query
 * parameter into its declared type, from numbers and big numbers to HTTP dates, URIs, QNames,
 * query expressions and order-by specifications. An absent value gives null for reference types,
 * presence for booleans and a failure for other primitives, and arrays are converted element by
 * element. Each failure has to be a ServerRestException with the client-error code whose message
 * names the parameter and the offending value.
 */
package com.hp.symphony.rest.server.registry;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.net.URI;
import java.util.Date;

import javax.xml.namespace.QName;

import org.hp.symphony.rest.RestErrorCodes;
import org.hp.symphony.rest.server.ServerRestException;
import org.hp.symphony.rest.server.listing.OrderBy;
import org.hp.symphony.rest.server.util.boolexpr.QueryExpression;
import org.junit.Test;

import com.hp.symphony.rest.server.registry.FormalParameterRecord.ValueConvertor;
import com.hp.symphony.rest.server.registry.metadata.FormalParameterMetadata;

public class FormalParameterRecordTest {

    /**
     * The expected result of both HTTP date formats used below.
     */
    private static final Date EXAMPLE = new Date(784111777000L); // Sun, 06 Nov 1994 08:49:37 GMT

    /**
     * Binds the parameter to the query variable param, the name assertConversionFails expects to
     * find in every error message.
     */
    private static ValueConvertor convertor(Class<?> type) {
        FormalParameterMetadata metadata = new FormalParameterMetadata();
        metadata.setType(type);
        metadata.setQueryVariableBinding(new FormalParameterMetadata.QueryVariableBinding("param", false, null));
        return new FormalParameterRecord(metadata).getConvertor();
    }

    @Test
    public void scalarValuesAreConvertedToTheParameterType() {
        // assertEquals compares boxed values, so 42 passes only if an Integer comes back and
        // 10000000000L only if a Long does.
        assertEquals(42, convertor(Integer.class).convert("42"));
        assertEquals(-7, convertor(int.class).convert("-7"));
        assertEquals(10000000000L, convertor(long.class).convert("10000000000"));
        assertEquals((short) 3, convertor(Short.class).convert("3"));
        assertEquals((byte) -128, convertor(byte.class).convert("-128"));
        assertEquals(1.5f, convertor(Float.class).convert("1.5"));
        assertEquals(2.5e3, convertor(double.class).convert("2.5e3"));
        // BigDecimal equality depends on scale, so 1.50 has to keep its trailing zero rather than
        // become 1.5.
        assertEquals(new BigDecimal("1.50"), convertor(BigDecimal.class).convert("1.50"));
        assertEquals(new BigInteger("123456789012345678901234567890"),
                convertor(BigInteger.class).convert("123456789012345678901234567890"));
        assertEquals(EXAMPLE, convertor(Date.class).convert("Sun, 06 Nov 1994 08:49:37 GMT"));
        assertEquals(URI.create("http://h/a?b=c"), convertor(URI.class).convert("http://h/a?b=c"));
        assertEquals(new QName("urn:ns", "local"), convertor(QName.class).convert("{urn:ns}local"));
        assertEquals("text", convertor(String.class).convert("text"));
        // Lower-case "and" in the input is read as the operator, as the converted expression
        // prints it as AND.
        assertTrue(convertor(QueryExpression.class).convert("a and b=c").toString().contains("AND"));
        OrderBy orderBy = (OrderBy) convertor(OrderBy.class).convert("{ns}title-");
        assertEquals(OrderBy.Direction.DESCENDING, orderBy.getComponents().get(0).getDirection());
    }

    @Test
    public void absentValuesGiveNullExceptForPrimitives() {
        Class<?>[] types = {Integer.class, Long.class, BigDecimal.class, Date.class, URI.class, QName.class,
            QueryExpression.class, OrderBy.class, String.class};
        for (Class<?> type : types) {
            assertNull(type.getName(), convertor(type).convert(null));
        }
        // A primitive cannot hold null, so an absent value fails and the message has to show
        // <null>.
        assertConversionFails(int.class, (String) null);
        assertConversionFails(double.class, (String) null);
    }

    @Test
    public void booleansTellWhetherTheParameterIsPresent() {
        // A Boolean tells whether the parameter is present, not what it says: the empty value and
        // even "false" give TRUE, and only null gives FALSE.
        assertEquals(Boolean.TRUE, convertor(Boolean.class).convert(""));
        assertEquals(Boolean.TRUE, convertor(Boolean.class).convert("false"));
        assertEquals(Boolean.FALSE, convertor(Boolean.class).convert(null));
        assertEquals(Boolean.FALSE, convertor(boolean.class).convert(null));
        // The array form applies the same rule to each element, so "no" becomes true as well.
        assertArrayEquals(new Boolean[] {true, true}, (Boolean[]) convertor(Boolean[].class).convertArray(new String[] {"", "no"}));
    }

    @Test
    public void arraysConvertEachValue() {
        assertArrayEquals(new Integer[] {1, 2}, (Integer[]) convertor(Integer[].class).convertArray(new String[] {"1", "2"}));
        // A primitive array type gives a primitive array; a Long[] result would make this cast
        // throw ClassCastException.
        assertArrayEquals(new long[] {3L, 4L}, (long[]) convertor(long[].class).convertArray(new String[] {"3", "4"}));
        assertArrayEquals(new Date[] {EXAMPLE},
                (Date[]) convertor(Date[].class).convertArray(new String[] {"Sunday, 06-Nov-94 08:49:37 GMT"}));
        assertArrayEquals(new QName[] {new QName("a", "b")}, (QName[]) convertor(QName[].class).convertArray(new String[] {"{a}b"}));
        String[] strings = {"x", "y"};
        // For String[] the very array passed in is returned, not a copy.
        assertSame(strings, convertor(String[].class).convertArray(strings));
        assertNull(convertor(Integer[].class).convertArray(null));
        // One bad element fails the whole array, and the message names that element, x, which is
        // why assertConversionFails checks the last value.
        assertConversionFails(Integer[].class, "1", "x");
    }

    @Test
    public void unconvertibleValuesGiveAClientError() {
        assertConversionFails(Integer.class, "x");
        // 99999999999 is beyond int and 300 beyond byte's -128..127, so overflow is an error
        // rather than a wrapped value.
        assertConversionFails(int.class, "99999999999");
        assertConversionFails(Byte.class, "300");
        assertConversionFails(long.class, "1.5");
        // A decimal comma is refused for Double and BigDecimal, and BigInteger refuses 1.0
        // although its value is whole.
        assertConversionFails(Double.class, "1,5");
        assertConversionFails(BigDecimal.class, "1,5");
        assertConversionFails(BigInteger.class, "1.0");
        assertConversionFails(Date.class, "yesterday");
        assertConversionFails(URI.class, "a b");
        assertConversionFails(QName.class, "local");
        assertConversionFails(QueryExpression.class, "a and");
        assertConversionFails(OrderBy.class, "{ns title");
    }

    /**
     * Arrays go through convertArray with all values and scalars through convert with the first;
     * the message must contain param and the last value, or <null> when that value is null.
     */
    private static void assertConversionFails(Class<?> type, String... values) {
        try {
            ValueConvertor convertor = convertor(type);
            Object result = type.isArray() ? convertor.convertArray(values) : convertor.convert(values[0]);
            fail(type.getName() + " accepted " + values[values.length - 1] + ": " + result);
        } catch (ServerRestException expected) {
            assertEquals(RestErrorCodes.CLIENT_ERROR, expected.getCode());
            String message = expected.getLocalizedMessage();
            assertTrue(message, message.contains("param"));
            String value = values[values.length - 1];
            assertTrue(message, message.contains(value == null ? "<null>" : value));
        }
    }
}
