/*
 * Exercises UrletRegistry: registering urlet objects whose dispatched path comes from an
 * annotation or from UrletBean, resolving GET requests through findMethod, refusing invalid
 * declarations and dispatching through aliases. Each test builds a fresh registry on an empty
 * Spring context, and requests are proxies of HttpServletRequest that answer only the calls named
 * in get. The nested classes are fixtures: two templates that compete for one path, a duplicate
 * path, a path with a query, beans that supply their own paths, and methods lacking an HTTP
 * method, a valid priority or a media type.
 */
package com.hp.symphony.rest.server.registry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Collections;

import javax.servlet.http.HttpServletRequest;

import org.hp.symphony.rest.server.UniformInterface;
import org.hp.symphony.rest.server.UrletBean;
import org.hp.symphony.rest.server.annotations.DispatchedPath;
import org.hp.symphony.rest.server.annotations.ProducedMime;
import org.hp.symphony.rest.server.annotations.UriVariableBinding;
import org.hp.symphony.rest.server.registry.UrletAlias;
import org.junit.Test;
import org.springframework.context.support.StaticApplicationContext;

import com.hp.symphony.rest.server.EnhancedRequest;
import com.hp.symphony.rest.server.registry.index.error.NotFoundError;

public class UrletRegistryTest {

    @DispatchedPath("/items/{id}")
    public static class ItemUrlet {
        @UniformInterface.Read
        @ProducedMime("text/plain")
        public String read(@UriVariableBinding("id") String id) {
            return id;
        }
    }

    @DispatchedPath("/items/special")
    public static class SpecialUrlet {
        @UniformInterface.Read
        @ProducedMime("text/plain")
        public String read() {
            return "special";
        }
    }

    /**
     * Equal to ItemUrlet's path once the trailing slash is normalized away, so it clashes with it.
     */
    @DispatchedPath("/items/{id}/")
    public static class SamePathUrlet extends SpecialUrlet {
    }

    /**
     * A query part in the dispatched path has to be refused at registration.
     */
    @DispatchedPath("/search?q={q}")
    public static class QueryPathUrlet extends SpecialUrlet {
    }

    /**
     * Carries a path annotation while also supplying paths as a UrletBean; registering it has to
     * fail with an error naming this class.
     */
    @DispatchedPath(value = "/beans", parent = {})
    public static class AnnotatedBean extends Bean {
        public AnnotatedBean() {
            super(new String[] {"/annotated"});
        }
    }

    /**
     * Supplies its paths through getDispatchedPath instead of an annotation; null or an empty
     * array is refused, and getCollectionTitle is read back through the registry.
     */
    public static class Bean extends SpecialUrlet implements UrletBean {
        private final String[] paths;
        private String name;

        public Bean(String[] paths) {
            this.paths = paths;
        }

        public String getBeanName() {
            return name;
        }

        public void setBeanName(String beanName) {
            name = beanName;
        }

        public String[] getDispatchedPath() {
            return paths;
        }

        public Object[] getParents() {
            return null;
        }

        public void setParents(Object[] parents) {
        }

        public String getWorkspaceTitle() {
            return null;
        }

        public String getCollectionTitle() {
            return "Beans";
        }
    }

    /**
     * Priority 1.5 is refused, and the error message must contain that value.
     */
    @DispatchedPath("/bad")
    public static class PriorityOutOfRange {
        @UniformInterface.Read
        @ProducedMime(value = "text/plain", priority = 1.5)
        public String read() {
            return null;
        }
    }

    /**
     * A wildcard produced type is refused; a method has to name a concrete media type.
     */
    @DispatchedPath("/bad")
    public static class WildcardProduced {
        @UniformInterface.Read
        @ProducedMime("text/*")
        public String read() {
            return null;
        }
    }

    @DispatchedPath("/bad")
    public static class MissingHttpMethod {
        @ProducedMime("text/plain")
        public String read() {
            return null;
        }
    }

    @DispatchedPath("/bad")
    public static class MissingProducedMime {
        @UniformInterface.Read
        public String read() {
            return null;
        }
    }

    /**
     * A create method needs a consumed media type besides its produced one.
     */
    @DispatchedPath("/bad")
    public static class MissingConsumedMime {
        @UniformInterface.Create
        @ProducedMime("text/plain")
        public String create() {
            return null;
        }
    }

    /**
     * unique turns on the check that refuses a second urlet on a template already registered.
     */
    private static UrletRegistry registry(boolean unique) {
        UrletRegistry registry = new UrletRegistry();
        registry.setApplicationContext(new StaticApplicationContext());
        registry.setAssertUrletPathUnique(unique);
        return registry;
    }

    /**
     * Any other method returns null, and one with a primitive return type would throw
     * NullPointerException if called; empty context and servlet paths make the request URI the
     * whole dispatch path, and the empty parameter enumeration gives no parameters.
     */
    private static EnhancedRequest get(final String path) {
        InvocationHandler handler = new InvocationHandler() {
            public Object invoke(Object proxy, Method method, Object[] args) {
                String name = method.getName();
                if (name.equals("getMethod")) {
                    return "GET";
                } else if (name.equals("getRequestURI")) {
                    return path;
                } else if (name.equals("getContextPath") || name.equals("getServletPath")) {
                    return "";
                } else if (name.equals("getParameterNames")) {
                    return Collections.emptyEnumeration();
                }
                return null;
            }
        };
        HttpServletRequest request = (HttpServletRequest) Proxy.newProxyInstance(
                UrletRegistryTest.class.getClassLoader(), new Class<?>[] {HttpServletRequest.class}, handler);
        return new EnhancedRequest(request, null);
    }

    /**
     * Resolves a GET on the path and returns the class of the urlet chosen, failing with the
     * search error if dispatch failed.
     */
    private static Class<?> urletFor(UrletRegistry registry, String path) {
        SearchMethodState state = registry.findMethod(get(path));
        assertFalse(path + ": " + state.getError(), state.isFailed());
        return state.getUrletRecord().getBeanRecord().getUrletClass();
    }

    /**
     * The exception class has to match exactly, not as a subclass, and the message has to contain
     * a fragment tying the refusal to the urlet or value.
     */
    private static void assertRefused(UrletRegistry registry, Object urlet, Class<? extends RuntimeException> error,
            String inMessage) {
        try {
            registry.addUrlet(urlet);
            fail("registered " + urlet.getClass().getSimpleName());
        } catch (RuntimeException e) {
            assertEquals(error, e.getClass());
            assertTrue(e.getMessage(), e.getMessage().contains(inMessage));
        }
    }

    @Test
    public void higherPriorityTemplatesMatchFirst() {
        UrletRegistry registry = registry(false);
        // SpecialUrlet at 0.7 is tried before the {id} template at 0.3, so the literal path wins,
        // while /items/5/ still reaches ItemUrlet despite its trailing slash.
        registry.addUrlet(new ItemUrlet(), 0.3);
        registry.addUrlet(new SpecialUrlet(), 0.7);
        assertEquals(SpecialUrlet.class, urletFor(registry, "/items/special"));
        assertEquals(ItemUrlet.class, urletFor(registry, "/items/5/"));

        registry = registry(false);
        // Swapping the priorities lets the {id} template take even the literal path special.
        registry.addUrlet(new SpecialUrlet(), 0.3);
        registry.addUrlet(new ItemUrlet(), 0.7);
        assertEquals(ItemUrlet.class, urletFor(registry, "/items/special"));

        registry = registry(false);
        // Without priorities the earlier-registered ItemUrlet wins here, and /items, lacking an id
        // segment, matches neither template.
        registry.addUrlet(new ItemUrlet());
        registry.addUrlet(new SpecialUrlet());
        assertEquals(ItemUrlet.class, urletFor(registry, "/items/special"));
        assertTrue(registry.findMethod(get("/items")).getError() instanceof NotFoundError);
    }

    @Test
    public void pathClashIsRefusedOnlyWhenUniquenessIsAsserted() {
        // With uniqueness asserted the clashing template is refused, yet the registry still
        // accepts a path that does not clash.
        UrletRegistry registry = registry(true);
        registry.addUrlet(new ItemUrlet());
        assertRefused(registry, new SamePathUrlet(), IllegalArgumentException.class, "items/{id}");
        registry.addUrlet(new SpecialUrlet());

        registry = registry(false);
        registry.addUrlet(new ItemUrlet());
        registry.addUrlet(new SamePathUrlet());
        assertEquals(ItemUrlet.class, urletFor(registry, "/items/5"));
    }

    @Test
    public void invalidUrletDeclarationsAreRefused() {
        // One registry takes every refusal and still registers a valid bean afterwards.
        UrletRegistry registry = registry(false);
        assertRefused(registry, new QueryPathUrlet(), IllegalArgumentException.class, "search?q={q}");
        assertRefused(registry, new AnnotatedBean(), UrletRegistrationException.class, AnnotatedBean.class.getName());
        assertRefused(registry, new Bean(null), UrletRegistrationException.class, Bean.class.getName());
        assertRefused(registry, new Bean(new String[0]), UrletRegistrationException.class, Bean.class.getName());
        assertRefused(registry, new PriorityOutOfRange(), IllegalArgumentException.class, "1.5");
        assertRefused(registry, new WildcardProduced(), IllegalArgumentException.class, "text/*");
        assertRefused(registry, new MissingHttpMethod(), IllegalArgumentException.class, "declares no HTTP method");
        assertRefused(registry, new MissingProducedMime(), IllegalArgumentException.class, "no produced media type");
        assertRefused(registry, new MissingConsumedMime(), IllegalArgumentException.class, "no consumed media type");

        registry.addUrlet(new Bean(new String[] {"/beans/{id}"}));
        assertEquals(Bean.class, urletFor(registry, "/beans/1"));
        assertEquals("Beans", registry.getUrletRecordsForClass(Bean.class).get(0).getUrletRecord().getCollectionTitle());
    }

    @Test
    public void aliasesDispatchWithTheirVariablesUntilRemoved() {
        UrletRegistry registry = registry(true);
        registry.addUrlet(new ItemUrlet());
        // Maps /latest/{n} onto the items template, passing n as id and adding a fixed request
        // parameter from=alias.
        UrletAlias alias = new UrletAlias("/latest/{n}", "/items/{id}",
                Collections.singletonMap("id", "{n}"), Collections.singletonMap("from", "alias"));
        registry.addUrletAlias(alias);
        SearchMethodState state = registry.findMethod(get("/latest/7"));
        assertFalse(state.isFailed());
        assertEquals(ItemUrlet.class, state.getUrletMethodRecord().getJavaMethod().getDeclaringClass());
        // Dispatch through the alias fills the target's id from n and adds the alias parameter to
        // the request parameters.
        assertEquals("7", state.getMatchedTemplateVariables().get("id"));
        assertEquals("alias", state.getReqParameters().get("from"));

        // Removal reports true once and false after; then the alias path is not found while the
        // target path still works.
        assertTrue(registry.removeUrletAlias(alias));
        assertFalse(registry.removeUrletAlias(alias));
        assertTrue(registry.findMethod(get("/latest/7")).getError() instanceof NotFoundError);
        assertEquals(ItemUrlet.class, urletFor(registry, "/items/7"));
        try {
            // An alias whose target matches no registered template is refused.
            registry.addUrletAlias(new UrletAlias("/x", "/nowhere", null, null));
            fail();
        } catch (UrletRegistrationException expected) {
            // ok
        }
    }
}
