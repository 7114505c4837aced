/*
 * Runs the web application in an embedded Jetty server on a free port and drives it with real HTTP
 * requests, one test per feature: dispatch, the service document, content negotiation, request
 * bodies, query variables, results, representations, HEAD and OPTIONS, errors, preconditions,
 * paging, links, aliases, extensions, priorities, the admin pages and bundle messages. The server,
 * its base URL and the registry bean are static state set once before all tests and shared by
 * them; job14 removes the alias it adds. Every request goes through call, which returns status,
 * headers and body alike for success and error replies.
 */
package org.hp.symphony.rest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.Collections;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;
import org.hp.symphony.rest.server.registry.UrletAlias;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.web.context.support.WebApplicationContextUtils;

import com.hp.symphony.rest.server.registry.UrletRegistry;

/**
 * One end-to-end test a job: the web application (web.xml, its Spring context and the test urlets of
 * jobs-context.xml) runs in Jetty and answers real HTTP requests.
 */
public class JobsTest {
    private static Server server;
    private static String base;
    private static UrletRegistry registry;

    @BeforeClass
    public static void start() throws Exception {
        // Port 0 lets Jetty pick a free port, read back from the connector once the server has
        // started.
        server = new Server(0);
        WebAppContext webApp = new WebAppContext("src/main/webapp", "/app");
        webApp.setInitParameter("contextConfigLocation", "classpath:jobs-context.xml");
        // Parent-first class loading makes the webapp use the test's classes, so the bean fetched
        // below is castable to the test's UrletRegistry.
        webApp.setParentLoaderPriority(true);
        server.setHandler(webApp);
        server.start();
        // base ends with the context path and no slash; every test path begins with one.
        base = "http://localhost:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort() + "/app";
        // Taken from the webapp's Spring context so job14 can add and remove an alias while the
        // server runs.
        registry = (UrletRegistry) WebApplicationContextUtils
                .getRequiredWebApplicationContext(webApp.getServletContext()).getBean("urletRegistry");
    }

    @AfterClass
    public static void stop() throws Exception {
        server.stop();
    }

    @Test
    public void job01StartRegistersUrletsAndInitialisesBothServlets() throws Exception {
        // Replies from two urlet paths and the registry page listing the extension show that
        // startup registered everything.
        assertEquals(200, call("GET", "/notes", null).status);
        assertEquals(200, call("GET", "/search/milk", null).status);
        assertTrue(call("GET", "/admin?doc=registry", null).body.contains("ThingsExtension"));
    }

    @Test
    public void job02ServiceDocumentListsWorkspacesCollectionsAndCategories() throws Exception {
        // The service document lists each workspace with its collections, accepted types and fixed
        // categories; a bare absolute-urls parameter turns hrefs into full URLs built on base.
        Reply reply = call("GET", "/", null);
        assertEquals(200, reply.status);
        assertEquals("application/atomsvc+xml;charset=utf-8", reply.contentType());
        assertTrue(reply.body, reply.body.contains("<app:workspace><title>Test</title>"
                + "<app:collection href=\"things\"><title>Things</title>"));
        assertTrue(reply.body, reply.body.contains("<app:accept>application/atom+xml;type=entry</app:accept>"));
        assertTrue(reply.body, reply.body.contains("<app:categories fixed=\"yes\" scheme=\"urn:colors\">"
                + "<category term=\"red\" scheme=\"urn:colors\" label=\"Red\"/>"));
        assertTrue(reply.body, reply.body.contains("<app:workspace><title>Beans</title>"));
        assertTrue(reply.body, reply.body.contains("<title>Example</title><app:collection href=\"notes\">"));
        assertTrue(call("GET", "/?absolute-urls", null).body.contains("href=\"" + base + "/things\""));
    }

    @Test
    public void job03DispatchByPathMethodAndVariables() throws Exception {
        // The id from the path reaches the urlet, and DELETE with a trailing slash dispatches to
        // the same template.
        assertTrue(call("GET", "/things/7", null, "Accept", "application/json").body.contains("\"data\":\"thing 7\""));
        assertEquals("deleted 7", call("DELETE", "/things/7/", null).body);
    }

    @Test
    public void job04ContentNegotiation() throws Exception {
        assertEquals("application/json;charset=utf-8", call("GET", "/things/1", null, "Accept", "application/json").contentType());
        // atom+xml with its implied q=1 beats json at 0.5.
        assertEquals("application/atom+xml;charset=utf-8", call("GET", "/things/1",
                null, "Accept", "application/json;q=0.5, application/atom+xml").contentType());
        // alt overrides Accept and takes either the short form json or a full media type,
        // percent-encoded.
        assertEquals("application/json;charset=utf-8", call("GET", "/things/1?alt=json", null).contentType());
        assertEquals("application/json;charset=utf-8", call("GET", "/things/1?alt=application%2Fjson", null).contentType());
        assertTrue(call("GET", "/things/1", null, "Accept", "application/atom+xml;type=entry").body.contains("<entry"));
        // With nothing acceptable the reply is 406 and its body lists the types the resource
        // offers.
        Reply notAcceptable = call("GET", "/things/1", null, "Accept", "image/png");
        assertEquals(406, notAcceptable.status);
        assertTrue(notAcceptable.body, notAcceptable.body.contains("[application/atom+xml, application/json]"));
        // This resource still answers an unacceptable Accept, with JSON, and its non-ASCII text
        // has to survive the UTF-8 round trip.
        Reply wildcard = call("GET", "/results/document", null, "Accept", "image/png");
        assertEquals("application/json;charset=utf-8", wildcard.contentType());
        assertTrue(wildcard.body, wildcard.body.contains("Doc caf\u00e9"));
    }

    @Test
    public void job05RequestBodies() throws Exception {
        // The body is read by its Content-Type: plain text, an Atom entry whose title and content
        // are extracted, or XML echoed back.
        assertEquals("text:hello", call("POST", "/things", "hello", "Content-Type", "text/plain").body);
        String entry = "<entry xmlns=\"http://www.w3.org/2005/Atom\"><id>urn:x</id><title>Posted</title>"
                + "<updated>2020-01-01T00:00:00Z</updated><content type=\"text\">body</content></entry>";
        assertEquals("entry:Posted:body",
                call("POST", "/things", entry, "Content-Type", "application/atom+xml;type=entry").body);
        Reply xml = call("POST", "/things", "<a><b>1</b></a>", "Content-Type", "application/xml");
        assertEquals("application/xml;charset=utf-8", xml.contentType());
        assertTrue(xml.body, xml.body.replaceAll("\\s", "").contains("<a><b>1</b></a>"));
        // An unsupported body type gives 415 listing the accepted types; a supported body with an
        // unacceptable Accept still gives 406.
        Reply unsupported = call("POST", "/things", "x", "Content-Type", "image/png");
        assertEquals(415, unsupported.status);
        assertTrue(unsupported.body, unsupported.body.contains("application/xml"));
        Reply notAcceptable = call("POST", "/things", "x", "Content-Type", "text/plain", "Accept", "image/png");
        assertEquals(406, notAcceptable.status);
        assertTrue(notAcceptable.body, notAcceptable.body.contains("[text/plain]"));
    }

    @Test
    public void job06QueryVariables() throws Exception {
        // With only n the urlet replies in one form; the long query sets every other variable,
        // including a bare flag, an HTTP date returned as milliseconds, a QName with encoded
        // braces, repeated ids forming an array, a query expression and an order-by with '-' for
        // descending.
        assertEquals("few 3", call("GET", "/query?n=3", null).body);
        assertEquals("many 3 true 784111777000 urn:x {urn:n}local 1.50 [1, 2] (a AND b) {urn:n}p:DESCENDING",
                call("GET", "/query?n=3&flag&when=Sun,%2006%20Nov%201994%2008:49:37%20GMT&uri=urn:x"
                        + "&qn=%7Burn:n%7Dlocal&dec=1.50&ids=1&ids=2&q=a%20AND%20b&order=%7Burn:n%7Dp-",
                        null).body);
        // Without the mandatory n, and for the n-and-uri combination, the reply is 400.
        assertEquals(400, call("GET", "/query", null).status);
        assertEquals(400, call("GET", "/query?n=3&uri=urn:x", null).status);
        // An unconvertible value is a 400 whose body carries the conversion message with the
        // value.
        Reply unconvertible = call("GET", "/query?n=x", null);
        assertEquals(400, unconvertible.status);
        assertTrue(unconvertible.body, unconvertible.body.contains("Cannot convert value x"));
    }

    @Test
    public void job07ResultsToResponses() throws Exception {
        // This result path gives 204, a reply without a body.
        assertEquals(204, call("GET", "/results/none", null).status);
        Reply text = call("GET", "/results/text", null, "Accept", "text/plain");
        assertEquals("text/plain;charset=utf-8", text.contentType());
        assertEquals("plain text", text.body);
        assertEquals("chars", call("GET", "/results/chars", null, "Accept", "text/plain").body);
        // Binary results have no charset parameter and an exact Content-Length of 3 bytes.
        Reply bytes = call("GET", "/results/bytes", null, "Accept", "application/octet-stream");
        assertEquals("application/octet-stream", bytes.header("Content-Type"));
        assertEquals("3", bytes.header("Content-Length"));
        // A response result sets its own status, Location, ETag, Last-Modified and
        // Content-Disposition.
        Reply response = call("GET", "/results/response", null, "Accept", "text/plain");
        assertEquals(201, response.status);
        assertEquals("made", response.body);
        assertEquals("http://example.org/made", response.header("Location"));
        assertEquals("\"v2\"", response.header("ETag"));
        assertEquals("Sun, 09 Sep 2001 01:46:40 GMT", response.header("Last-Modified"));
        assertTrue(response.header("Content-Disposition").contains("made.txt"));
        // call does not follow redirects, so the 307 and its Location are visible here.
        Reply redirect = call("GET", "/results/redirect", null, "Accept", "text/plain");
        assertEquals(307, redirect.status);
        assertEquals("http://example.org/elsewhere", redirect.header("Location"));
        // A callback wraps the JSON as cb(...); data-fragment returns only the data value and
        // metadata-fragment leaves it out.
        String jsonp = call("GET", "/results/document?alt=json&callback=cb", null).body;
        assertTrue(jsonp, jsonp.startsWith("cb({") && jsonp.endsWith("})"));
        assertEquals("\"data\"", call("GET", "/results/document?alt=json&data-fragment", null).body);
        assertFalse(call("GET", "/results/document?alt=json&metadata-fragment", null).body.contains("\"data\""));
    }

    @Test
    public void job08Representations() throws Exception {
        // start-index and page-size come back as OpenSearch elements next to the total of 42.
        String feed = call("GET", "/things?start-index=2&page-size=5", null, "Accept", "application/atom+xml").body;
        for (String part : Arrays.asList("<feed", "<author><name>Alice</name></author>", "<generator>generator</generator>",
                "<category term=\"red\" scheme=\"urn:colors\"/>", "<opensearch:totalResults>42</opensearch:totalResults>",
                "<opensearch:startIndex>2</opensearch:startIndex>", "<opensearch:itemsPerPage>5</opensearch:itemsPerPage>",
                "<link", "<entry><id>urn:things:1</id><title type=\"text\">Thing 1</title>",
                "<content type=\"text\">thing 1</content>")) {
            assertTrue(part + " in " + feed, feed.contains(part));
        }
        String json = call("GET", "/things", null, "Accept", "application/json").body;
        assertTrue(json, json.contains("\"totalResults\":42") && json.contains("\"entries\":[{\"id\":\"urn:things:1\""));
        Reply categories = call("GET", "/results/categories", null, "Accept", "application/atomcat+xml");
        assertEquals("application/atomcat+xml;charset=utf-8", categories.contentType());
        assertTrue(categories.body, categories.body.contains("fixed=\"yes\"") && categories.body.contains("term=\"red\""));
    }

    @Test
    public void job09HeadOptionsAndMethodNotAllowed() throws Exception {
        // HEAD gives no body but the Content-Length of the GET body in UTF-8 bytes; OPTIONS and a
        // 405 both list the allowed methods, HEAD and OPTIONS included.
        Reply get = call("GET", "/things/1", null);
        Reply head = call("HEAD", "/things/1", null);
        assertEquals(200, head.status);
        assertEquals("", head.body);
        assertEquals(String.valueOf(get.body.getBytes("UTF-8").length), head.header("Content-Length"));
        assertEquals("DELETE, GET, HEAD, OPTIONS, POST, PUT", call("OPTIONS", "/things/1", null).header("Allow"));
        Reply notAllowed = call("DELETE", "/query", null);
        assertEquals(405, notAllowed.status);
        assertEquals("GET, HEAD, OPTIONS", notAllowed.header("Allow"));
    }

    @Test
    public void job10Errors() throws Exception {
        assertEquals(404, call("GET", "/nowhere", null).status);
        Reply clientError = call("GET", "/results/client-error", null, "Accept", "application/json");
        assertEquals(400, clientError.status);
        assertTrue(clientError.body, clientError.body.contains("\"summary\":{\"text\":\"bad kind\""));
        Reply failure = call("GET", "/results/failure", null, "Accept", "text/plain");
        assertEquals(500, failure.status);
        assertTrue(failure.body, failure.body.contains("<summary type=\"text\">broken</summary>"));
    }

    @Test
    public void job11Preconditions() throws Exception {
        // Each failed condition gives 412 even on GET, If-None-Match and If-Modified-Since
        // included, while a non-matching If-None-Match lets the GET through.
        assertEquals(412, call("GET", "/things/1", null, "If-None-Match", "\"v1\"").status);
        assertEquals(200, call("GET", "/things/1", null, "If-None-Match", "\"v0\"").status);
        assertEquals(412, call("GET", "/things/1", null, "If-Match", "\"v0\"").status);
        assertEquals(412, call("GET", "/things/1", null, "If-Modified-Since", "Sun, 09 Sep 2001 01:46:40 GMT").status);
        assertEquals(412, call("GET", "/things/1", null, "If-Unmodified-Since", "Sat, 08 Sep 2001 00:00:00 GMT").status);
    }

    @Test
    public void job12Paging() throws Exception {
        // Without start-index the feed starts at 1; a negative page size is a 400.
        assertTrue(call("GET", "/things", null).body.contains("<opensearch:startIndex>1</opensearch:startIndex>"));
        assertEquals(400, call("GET", "/things?page-size=-1", null).status);
    }

    @Test
    public void job13Links() throws Exception {
        // Links are relative to the request path by default, the alternate link carries alt with
        // an encoded media type, and asking for both absolute and relative URLs is a 400.
        String relative = call("GET", "/things/5", null, "Accept", "application/atom+xml").body;
        assertTrue(relative, relative.contains("<link href=\"5\" rel=\"self\"/><link href=\"5\" rel=\"edit\"/>"));
        assertTrue(relative, relative.contains("<link href=\"5?alt=application%2Fjson\" rel=\"alternate\""));
        String absolute = call("GET", "/things/5?absolute-urls", null).body;
        assertTrue(absolute, absolute.contains("href=\"" + base + "/things/5\""));
        assertEquals(400, call("GET", "/things/5?absolute-urls&relative-urls", null).status);
    }

    @Test
    public void job14Aliases() throws Exception {
        // The note posted first is what the search alias then finds by its word.
        call("POST", "/notes", "alias target", "Content-Type", "text/plain");
        assertTrue(call("GET", "/search/target", null).body.contains("alias target"));
        // An alias without variables fixes id to 1; once it is removed the path is a 404 again.
        UrletAlias alias = new UrletAlias("/first-thing", "/things/{id}",
                Collections.singletonMap("id", "1"), null);
        registry.addUrletAlias(alias);
        assertTrue(call("GET", "/first-thing", null, "Accept", "application/json").body.contains("\"data\":\"thing 1\""));
        assertTrue(registry.removeUrletAlias(alias));
        assertEquals(404, call("GET", "/first-thing", null).status);
    }

    @Test
    public void job15Extensions() throws Exception {
        // PUT on a thing is answered by the extension, while GET on the same resource still works.
        assertEquals("updated 3 by extension", call("PUT", "/things/3", "x", "Content-Type", "text/plain").body);
        assertEquals(200, call("GET", "/things/3", null).status);
    }

    @Test
    public void job16RegistrationByPriority() throws Exception {
        // The urlet with the higher priority answers on /priority.
        assertEquals("high", call("GET", "/priority", null).body);
    }

    @Test
    public void job17AdministrationPages() throws Exception {
        // The admin home links both documents; the registry document must show the template, the
        // alias, the extension and the mandatory query variable, and list each record exactly
        // once.
        String home = call("GET", "/admin", null).body;
        assertTrue(home.contains("?doc=registry") && home.contains("?doc=resources"));
        String registryXml = call("GET", "/admin?doc=registry", null).body;
        assertTrue(registryXml, registryXml.contains("<dispatchUri>/things/{id}</dispatchUri>")
                && registryXml.contains("aliasUri=\"search/{word}\"") && registryXml.contains("<extension "));
        assertTrue(registryXml, registryXml.contains("<queryVariable mandatory=\"yes\">n</queryVariable>"));
        // split gives one more piece than there are occurrences, hence the minus one.
        assertEquals(registryXml, 1, registryXml.split("<extension recordId=\"type:extension:org.hp.symphony.rest.jobs.ThingsExtension").length - 1);
        assertEquals(registryXml, 1, registryXml.split("<urlet recordId=\"type:urlet:org.hp.symphony.rest.jobs.ThingsUrlet").length - 1);
        String resources = call("GET", "/admin?doc=resources", null).body;
        assertTrue(resources, resources.contains("<resource uri=\"/query\">") && resources.contains("<method name=\"GET\">"));
    }

    @Test
    public void job18MessagesComeFromTheBundle() throws Exception {
        // Error bodies use the texts of the message bundle.
        assertEquals("No urlet is registered for path /nowhere", call("GET", "/nowhere", null).body);
        assertTrue(call("DELETE", "/query", null).body.startsWith("Method DELETE is not allowed for this resource."));
    }

    /**
     * Status, decoded body and the connection, kept for reading headers after the body.
     */
    static final class Reply {
        int status;
        String body;
        HttpURLConnection connection;

        /** The Content-Type in lower case: Jetty writes the charset of some types in lower case. */
        String contentType() {
            return header("Content-Type").toLowerCase();
        }

        String header(String name) {
            return connection.getHeaderField(name);
        }
    }

    /** Sends a request with the given body (or none) and header name/value pairs; Accept defaults to *&#47;*. */
    static Reply call(String method, String path, String body, String... headers) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(base + path).openConnection();
        connection.setRequestMethod(method);
        // Keeps 3xx replies such as job07's 307 for the test to inspect.
        connection.setInstanceFollowRedirects(false);
        // Set before the pairs so that an Accept among them replaces this default.
        connection.setRequestProperty("Accept", "*/*");
        // headers alternates name and value, so it needs an even length.
        for (int i = 0; i < headers.length; i += 2) {
            connection.setRequestProperty(headers[i], headers[i + 1]);
        }
        if (body != null) {
            connection.setDoOutput(true);
            OutputStream out = connection.getOutputStream();
            out.write(body.getBytes("UTF-8"));
            out.close();
        }
        Reply reply = new Reply();
        reply.connection = connection;
        reply.status = connection.getResponseCode();
        // From 400 on the body is on the error stream, as getInputStream throws for those
        // statuses.
        InputStream in = reply.status < 400 ? connection.getInputStream() : connection.getErrorStream();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // getErrorStream can return null, which leaves the body empty.
        if (in != null) {
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0;) {
                bytes.write(buffer, 0, n);
            }
            in.close();
        }
        // Decoded as UTF-8 whatever charset the reply declares.
        reply.body = bytes.toString("UTF-8");
        assertNotNull(reply.body);
        return reply;
    }
}
