/*
 * Tests UriTemplate and UriHelper. Templates are built with newNormalizedInstance, which strips
 * outer slashes. match returns either null or the variable values, percent-decoded. expand fills
 * the variables back in, with optional encoding, and equality depends on the normalized template
 * text. The UriHelper cases cover joining a base with a path and making one path relative to
 * another, so that standard URI resolution gives the target back.
 */
package org.hp.symphony.rest.uri;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.net.URI;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;

import com.hp.symphony.rest.uri.UriHelper;

public class UriTemplateTest {

    private static UriTemplate t(String template) {
        return UriTemplate.newNormalizedInstance(template);
    }

    @Test
    public void normalizationStripsOuterSlashesOnly() {
        // Only the leading and trailing slashes are removed, so an inner double slash and the
        // query part stay, and null normalizes to the empty string.
        assertEquals("a/{id}", UriTemplate.normalizeUriTemplateString("//a/{id}/"));
        assertEquals("", UriTemplate.normalizeUriTemplateString("/"));
        assertEquals("", UriTemplate.normalizeUriTemplateString(null));
        assertEquals("a//b?x=1", UriTemplate.normalizeUriTemplateString("a//b?x=1/"));
        assertEquals("a/{id}", t("/a/{id}/").getTemplate());
        // Variable names come back in the order they appear in the template.
        assertEquals(Arrays.asList("coll", "id"), Arrays.asList(t("/{coll}/x/{id}").getVariableNames().toArray()));
    }

    @Test
    public void matchCoversTheWholePathOneSegmentPerVariable() {
        UriTemplate template = t("/a/{id}");
        assertEquals("5", template.match("a/5").get("id"));
        // Outer slashes on the input are ignored just as on templates. The template must still
        // span the whole path, each variable takes exactly one non-empty segment, and literals
        // match with case.
        assertEquals("5", template.match("/a/5/").get("id"));
        assertNull(template.match("a/5/b"));
        assertNull(template.match("a"));
        assertNull(template.match("a/"));
        assertNull(template.match("x/a/5"));
        assertNull(template.match("A/5"));
        // Two variables in one segment are split on the literal '-' between them.
        UriTemplateVariables two = t("r/{a}-{b}.xml").match("r/x-y.xml");
        assertEquals("x", two.get("a"));
        assertEquals("y", two.get("b"));
        // getAsString returns a ';'-separated value unchanged, and expand further down joins an
        // array value with ';'.
        assertEquals("1;2;3", t("c/{ids}").match("c/1;2;3").getAsString("ids"));
    }

    @Test
    public void literalsAreNotRegularExpressions() {
        // A '.', '+', parenthesis, bracket or '$' in a template matches only itself and never acts
        // as pattern syntax.
        assertTrue(t("feed.atom").match("feed.atom") != null);
        assertNull(t("feed.atom").match("feedXatom"));
        assertNull(t("a+b/(x)").match("aab/x"));
        assertTrue(t("a+b/(x)/[1]$").match("a+b/(x)/[1]$") != null);
    }

    @Test
    public void rootMatchesOnlyTheEmptyPath() {
        // After normalization the root template has no variables and matches only the empty path,
        // and "/" normalizes to that path.
        UriTemplateVariables root = t("/").match("");
        assertTrue(root != null && root.getVariableNames().isEmpty());
        assertTrue(t("").match("/") != null);
        assertNull(t("/").match("a"));
    }

    @Test
    public void matchedValuesArePercentDecodedAndFresh() {
        UriTemplate template = t("c/{id}");
        assertEquals("a b/é", template.match("c/a%20b%2F%C3%A9").get("id"));
        // Changing a returned variables map must not affect later matches, so each match builds a
        // new map.
        template.match("c/1").put("id", "changed");
        assertEquals("1", template.match("c/1").get("id"));
    }

    @Test
    public void expandReplacesVariablesAndRefusesMissingOnes() {
        UriTemplateVariables vars = new UriTemplateVariables(Collections.singletonMap("id", "a b/c"));
        assertEquals("c/a b/c/x", t("/c/{id}/x").expand(vars, false));
        // With encoding on, the space and the slash inside the value become %20 and %2F, so the
        // value stays one segment.
        assertEquals("c/a%20b%2Fc/x", t("/c/{id}/x").expand(vars, true));
        assertEquals("", t("/").expand(null, false));
        vars.put("ids", new String[] {"1", "2"});
        assertEquals("c/1;2", t("c/{ids}").expand(vars, false));
        try {
            // A template variable that is absent from the map raises IllegalArgumentException
            // naming that variable.
            t("c/{missing}").expand(vars, false);
            fail();
        } catch (IllegalArgumentException expected) {
            assertTrue(expected.getMessage(), expected.getMessage().contains("missing"));
        }
    }

    @Test
    public void equalityIsOnTheNormalizedTemplate() {
        // Templates that differ only in outer slashes are equal and hash alike, while a different
        // variable name or an extra segment makes them unequal.
        assertEquals(t("/a/{id}/"), t("a/{id}"));
        assertEquals(t("/a/{id}/").hashCode(), t("a/{id}").hashCode());
        assertNotEquals(t("a/{id}"), t("a/{x}"));
        assertNotEquals(t("a/{id}"), t("a/{id}/b"));
    }

    @Test
    public void appendPathJoinsWithExactlyOneSlash() {
        // The join puts exactly one slash between base and path and keeps the path's trailing
        // slash. An empty or null path leaves the base as it is.
        assertEquals("http://h/ctx/rest/collection/5", UriHelper.appendPathToBaseUri("http://h/ctx/rest/", "collection/5"));
        assertEquals("http://h/r/c/", UriHelper.appendPathToBaseUri("http://h/r", "/c/"));
        assertEquals("/collection", UriHelper.appendPathToBaseUri("/", "/collection"));
        assertEquals("/collection/{id}", UriHelper.appendPathToBaseUri("/collection", "{id}"));
        assertEquals("http://h/r/", UriHelper.appendPathToBaseUri("http://h/r/", ""));
        assertEquals("http://h/r/", UriHelper.appendPathToBaseUri("http://h/r/", null));
    }

    /** The relative reference, resolved against the base, must give the target back. */
    @Test
    public void relativizeResolvesBackToTheTarget() {
        // Each row holds base, target and expected relative reference. Null means only the resolve
        // check below applies, as for the same path, a target ending at the parent directory, a
        // segment holding ':', or a target outside the base's root. "/r/ab" and "/r/a" share
        // characters but no segment, so that result climbs with "../".
        String[][] cases = {
            {"/r/c/5", "/r/c/6", "6"}, {"/r/c/", "/r/c/6", "6"}, {"/r/c", "/r/c/6", "c/6"},
            {"/r/a/b", "/r/c/d", "../c/d"}, {"/r/ab/x", "/r/a", "../a"}, {"/r/a/b/c", "/r/x", "../../x"},
            {"/r/c/5", "/r/c/", null}, {"/r/c/5", "/r/c/5", null}, {"/r/c/5", "/r/c/a:b", null},
            {"/r/c/5", "/other", null},
        };
        for (String[] c : cases) {
            String relative = UriHelper.relativize(c[0], c[1]);
            if (c[2] != null) {
                assertEquals(c[0] + " -> " + c[1], c[2], relative);
            }
            // Resolving the result against an http URI built from the base must give the target,
            // which checks the relative form even where no exact string is expected.
            assertEquals(c[0] + " -> " + c[1] + " gave " + relative,
                    "http://h" + c[1], URI.create("http://h" + c[0]).resolve(relative).toString());
        }
    }
}
