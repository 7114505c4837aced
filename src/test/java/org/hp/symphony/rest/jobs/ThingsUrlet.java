/*
 * Serves a fixed "Things" collection at /things and single entries at /things/{id}. Read returns
 * either a feed page or one entry, three create methods each accept a different body type, and
 * delete echoes the id. All entries share one entity tag and last-modified date, which read checks
 * any precondition against before building an entry. It also supplies one category scheme through
 * CollectionCategories.
 */
package org.hp.symphony.rest.jobs;

import java.io.IOException;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.apache.xmlbeans.XmlObject;
import org.hp.symphony.rest.http.EntityTag;
import org.hp.symphony.rest.http.HttpMethod;
import org.hp.symphony.rest.http.Precondition;
import org.hp.symphony.rest.mime.MediaType;
import org.hp.symphony.rest.representation.xmlbeans.XmlBeanResource;
import org.hp.symphony.rest.resource.meta.CollectionMetadata;
import org.hp.symphony.rest.resource.meta.DocumentMetadata;
import org.hp.symphony.rest.resource.meta.model.Categories;
import org.hp.symphony.rest.resource.meta.model.CategoryBean;
import org.hp.symphony.rest.resource.meta.model.GeneratorBean;
import org.hp.symphony.rest.resource.meta.model.TextBean;
import org.hp.symphony.rest.resource.model.CollectionResource;
import org.hp.symphony.rest.resource.model.DocumentResource;
import org.hp.symphony.rest.resource.model.Resource;
import org.hp.symphony.rest.server.RestContext;
import org.hp.symphony.rest.server.UniformInterface;
import org.hp.symphony.rest.server.annotations.ConsumedMime;
import org.hp.symphony.rest.server.annotations.DispatchedPath;
import org.hp.symphony.rest.server.annotations.HttpMethods;
import org.hp.symphony.rest.server.annotations.ProducedMime;
import org.hp.symphony.rest.server.annotations.UriVariableBinding;
import org.hp.symphony.rest.server.annotations.Workspace;
import org.hp.symphony.rest.server.categories.CollectionCategories;

/** A test urlet: a fixed collection of things, its entries, and the request bodies it reads. */
@Workspace(workspaceTitle = "Test", collectionTitle = "Things")
@DispatchedPath({"/things", "/things/{id}"})
public class ThingsUrlet implements CollectionCategories {
    // Every entry reports the same tag and date, so conditional requests give the same outcome
    // whatever the id.
    public static final EntityTag ETAG = new EntityTag("v1", false);
    public static final Date LAST_MODIFIED = new Date(1000000000000L);

    // A single category list under the "urn:colors" scheme, holding only the category red.
    public List<Categories> getCategories() {
        return Collections.singletonList(new Categories(
                Collections.singletonList(new CategoryBean("urn:colors", "red", "Red")), "urn:colors", true));
    }

    @UniformInterface.Read @ProducedMime({"application/atom+xml", "application/json"})
    public Resource<?, ?> read(@UriVariableBinding("id") Long id, RestContext context) {
        // A null id means the request matched /things, so the collection branch below runs
        // instead.
        if (id != null) {
            Precondition precondition = context.getPrecondition();
            if (precondition != null) {
                // evaluate throws PreconditionFailedException when the condition fails, so no
                // entry is built. Without conditional headers, precondition is null and nothing is
                // checked.
                precondition.evaluate(ETAG, LAST_MODIFIED);
            }
            DocumentMetadata meta = thing(id);
            // System links are generated first and then converted, so the conversion also covers
            // the generated links.
            context.getLinkProcessor().generateResponseSystemLinks(meta);
            context.getLinkProcessor().convertAllLinksToExpectedForm(meta);
            return new DocumentResource<String>(meta, "thing " + id);
        }
        CollectionMetadata meta = new CollectionMetadata("Things", "urn:things", LAST_MODIFIED.getTime());
        // With no paging parameters, the start index is 1 and the page size 10. Unlimited paging
        // is reported as maxResults 0.
        meta.setStartIndex(context.getPagingStartIndex(1));
        meta.setMaxResults(context.isPagingUnlimited() ? 0 : context.getPagingPageSize(10));
        // The total is fixed at 42, while the feed itself always holds only entry 1, whatever the
        // paging values.
        meta.setTotalResults(42);
        meta.setOwner("Alice");
        meta.setGenerator(new GeneratorBean("generator"));
        meta.addCategory(new CategoryBean("urn:colors", "red", null));
        CollectionResource<String> feed = new CollectionResource<String>(meta,
                Collections.singletonList(new DocumentResource<String>(thing(1), "thing 1")));
        context.getLinkProcessor().generateResponseSystemLinks(meta);
        return feed;
    }

    @UniformInterface.Create @ConsumedMime({"text/plain", "text/*"}) @ProducedMime("text/plain")
    public String createFromText(RestContext context) throws IOException {
        return "text:" + context.getMessageBodyAsString();
    }

    @UniformInterface.Create @ConsumedMime("application/atom+xml;type=entry") @ProducedMime("text/plain")
    public String createFromEntry(RestContext context) throws IOException {
        // The body is read into the Atom entry representation of an empty resource, then the
        // parsed title and content are returned.
        DocumentResource<String> entry = new DocumentResource<String>();
        context.deserializeTo(entry.getRepresentation(MediaType.ATOM_ENTRY));
        return "entry:" + entry.getMeta().getTitle().getText() + ":" + entry.getMeta().getContent().getText();
    }

    @UniformInterface.Create @ConsumedMime("application/xml") @ProducedMime("application/xml")
    public Resource<?, ?> createFromXml(RestContext context) throws IOException {
        // The body is parsed with XmlObject's factory into this resource, which is returned, so
        // the XML comes back as application/xml.
        XmlBeanResource<XmlObject> xml = new XmlBeanResource<XmlObject>(XmlObject.Factory.class) { };
        context.deserializeTo(xml.getRepresentation(MediaType.XML));
        return xml;
    }

    @HttpMethods(HttpMethod.DELETE) @ProducedMime("text/plain")
    public String delete(@UriVariableBinding("id") long id) {
        return "deleted " + id;
    }

    // Builds an entry with title "Thing n", id "urn:things:n", the shared last-modified time and
    // text content "thing n".
    private static DocumentMetadata thing(long id) {
        DocumentMetadata meta = new DocumentMetadata("Thing " + id, "urn:things:" + id, LAST_MODIFIED.getTime());
        meta.setContent(new TextBean("thing " + id));
        return meta;
    }
}
