/*
 * A test urlet whose kind segment selects the result of a single read method. Kinds cover plain
 * text, a char array, a byte array, a redirect, a fully specified Response, a document resource, a
 * categories document, a RestException with a client-error code, and an unchecked exception. Any
 * other kind returns null.
 */
package org.hp.symphony.rest.jobs;

import java.io.StringReader;
import java.net.URI;
import java.util.Date;

import org.hp.symphony.rest.RestErrorCodes;
import org.hp.symphony.rest.RestException;
import org.hp.symphony.rest.http.EntityTag;
import org.hp.symphony.rest.resource.meta.DocumentMetadata;
import org.hp.symphony.rest.resource.model.CategoriesDocumentResource;
import org.hp.symphony.rest.resource.model.DocumentResource;
import org.hp.symphony.rest.server.Response;
import org.hp.symphony.rest.server.UniformInterface;
import org.hp.symphony.rest.server.annotations.DispatchedPath;
import org.hp.symphony.rest.server.annotations.ProducedMime;
import org.hp.symphony.rest.server.annotations.UriVariableBinding;
import org.hp.symphony.rest.server.util.HttpStatusCodes;

import com.hp.symphony.rest.l10n.L10nRest;

/** A test urlet: each kind of method result, and the errors a urlet throws. */
@DispatchedPath("/results/{kind}")
public class ResultsUrlet {
    @UniformInterface.Read
    @ProducedMime({"text/plain", "application/octet-stream", "application/json", "application/atomcat+xml", "*/*"})
    public Object result(@UriVariableBinding("kind") String kind) {
        if (kind.equals("text")) {
            return "plain text";
        } else if (kind.equals("chars")) {
            return "chars".toCharArray();
        } else if (kind.equals("bytes")) {
            return new byte[] {1, 2, 3};
        } else if (kind.equals("redirect")) {
            return Response.newRedirect(URI.create("http://example.org/elsewhere"));
        } else if (kind.equals("response")) {
            // Sets status, location, entity tag, last-modified date and an attachment file name,
            // so one response shows how each explicit setting is written.
            Response response = new Response(new StringReader("made"));
            response.setStatusCode(HttpStatusCodes.CREATED);
            response.setLocation("http://example.org/made");
            response.setEntityTag(new EntityTag("v2", false));
            response.setLastModified(new Date(1000000000000L));
            response.setContentDisposition(true, "made.txt");
            return response;
        } else if (kind.equals("document")) {
            // The title holds a non-ASCII character.
            return new DocumentResource<String>(new DocumentMetadata("Doc caf\u00e9", "urn:doc", 0L), "data");
        } else if (kind.equals("categories")) {
            // Reuses the first category list of ThingsUrlet.
            return new CategoriesDocumentResource(new ThingsUrlet().getCategories().get(0));
        } else if (kind.equals("client-error")) {
            // A RestException carries its own error code, unlike the unchecked
            // IllegalStateException thrown for "failure".
            throw new RestException(L10nRest.general("bad kind"), RestErrorCodes.CLIENT_ERROR);
        } else if (kind.equals("failure")) {
            throw new IllegalStateException("broken");
        }
        // Reached for any kind not listed above.
        return null;
    }
}
