/*
 * Checks OrderByImpl.valueOf, which splits an order-by specification on whitespace into
 * components, each a property name with an optional {namespace} prefix and a trailing '-' for
 * descending order; unbalanced braces make it throw IllegalArgumentException.
 */
package com.hp.symphony.rest.server.listing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.util.List;

import javax.xml.namespace.QName;

import org.hp.symphony.rest.server.listing.OrderBy;
import org.hp.symphony.rest.server.listing.OrderBy.Direction;
import org.hp.symphony.rest.server.listing.OrderBy.OrderByComponent;
import org.junit.Test;

public class OrderByImplTest {

    /**
     * Compares one parsed component with the expected property QName and direction.
     */
    private static void assertComponent(OrderByComponent component, QName property, Direction direction) {
        assertEquals(property, component.getProperty());
        assertEquals(direction, component.getDirection());
    }

    @Test
    public void componentsAreSpaceSeparatedWithOptionalNamespaceAndDescendingMark() {
        // Yields a namespaced descending component, a namespaced ascending one and a bare name;
        // the double space before name adds no empty component.
        List<OrderByComponent> components = OrderByImpl.valueOf("{http://ns/a}title- {urn:b}date  name").getComponents();
        assertEquals(3, components.size());
        assertComponent(components.get(0), new QName("http://ns/a", "title"), Direction.DESCENDING);
        assertComponent(components.get(1), new QName("urn:b", "date"), Direction.ASCENDING);
        assertComponent(components.get(2), new QName("name"), Direction.ASCENDING);
    }

    @Test
    public void whitespaceAroundMarksAndBracesIsIgnored() {
        // Spaces after the brace group and before '-' are skipped, so "{ns} title  -" is still one
        // descending component on ns:title.
        List<OrderByComponent> components = OrderByImpl.valueOf("  {ns} title  -   {ns}  date ").getComponents();
        assertEquals(2, components.size());
        assertComponent(components.get(0), new QName("ns", "title"), Direction.DESCENDING);
        assertComponent(components.get(1), new QName("ns", "date"), Direction.ASCENDING);
    }

    @Test
    public void unbalancedBracesAreRefused() {
        // An unclosed brace, a stray closing brace and a brace still open at the end must all be
        // refused.
        String[] invalid = {"{ns title", "ns}title", "a {ns"};
        for (String spec : invalid) {
            try {
                OrderBy orderBy = OrderByImpl.valueOf(spec);
                fail("accepted " + spec + ": " + orderBy.getComponents());
            } catch (IllegalArgumentException expected) {
                // ok
            }
        }
    }
}
