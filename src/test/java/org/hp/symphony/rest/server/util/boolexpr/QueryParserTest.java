/*
 * Tests QueryParser, which turns query text into a QueryExpression tree. Most assertions compare
 * toString output, which prints a boolean node as its children inside parentheses, joined by
 * upper-case AND or OR. Operands are single keywords or left-operator-right comparisons, and AND
 * binds tighter than OR. Invalid input raises IllegalStateException with the query text in its
 * message.
 */
package org.hp.symphony.rest.server.util.boolexpr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

public class QueryParserTest {

    private static QueryExpression parse(String query) {
        return new QueryParser(query).parse();
    }

    @Test
    public void operandsAreKeywordsOrComparisons() {
        QueryExpression keyword = parse("  apple ");
        assertTrue(keyword instanceof KeywordExpression);
        assertEquals("apple", ((KeywordExpression) keyword).getKeyword());
        CompareExpression compare = (CompareExpression) parse("size >= 10");
        assertEquals("size", compare.getLeftOperand());
        assertEquals(">=", compare.getOperator());
        assertEquals("10", compare.getRightOperand());
        // Spaces around the operator are optional and are dropped when printed, as the "title
        // ~a.b" case shows.
        assertEquals("name!=x", parse("name!=x").toString());
        assertEquals("title~a.b", parse("title ~a.b").toString());
        // Empty text gives null rather than an expression.
        assertNull(parse(""));
    }

    @Test
    public void andBindsTighterThanOrAndParenthesesOverride() {
        // In "a or b and c" the AND groups b and c first, so OR is the root with two children.
        assertEquals("(a OR (b AND c))", parse("a or b and c").toString());
        assertEquals("((a AND b) OR c)", parse("a AND b Or c").toString());
        assertEquals("((a OR b) AND c)", parse("(a or b) and c").toString());
        assertEquals("(x=1 AND (y<2 OR z))", parse("x=1 and (y<2 or z)").toString());
        assertEquals("a", parse("((a))").toString());
    }

    @Test
    public void chainsOfTheSameOperatorAreFlattened() {
        // The parenthesized AND merges with the outer ANDs into one node with four children
        // instead of nesting.
        BooleanExpression and = (BooleanExpression) parse("a and (b and c) and d");
        assertTrue(and instanceof AndExpression);
        assertEquals(4, and.getSubExpressions().size());
        assertEquals("(a OR b OR c)", parse("(a or b) or c").toString());
    }

    @Test
    public void invalidQueriesThrowIllegalStateException() {
        // The catch below also requires every failure message to contain the whole query text.
        String[] invalid = {"a and", "or a", "a or", "(a", "a)", "()", "a =", "= a", "a b", "a = b = c", "a=(b)", "a and or b"};
        for (String query : invalid) {
            try {
                parse(query);
                fail("accepted " + query);
            } catch (IllegalStateException expected) {
                assertTrue(expected.getMessage(), expected.getMessage().contains(query));
            }
        }
    }

    @Test
    public void parseIsRepeatable() {
        QueryParser parser = new QueryParser("a and b");
        // The second call returns the very same instance, so the parser keeps the result of its
        // first parse.
        assertSame(parser.parse(), parser.parse());
    }
}
