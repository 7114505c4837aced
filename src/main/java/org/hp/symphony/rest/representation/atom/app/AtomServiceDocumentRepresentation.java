/*
 * Write-only representation that builds an AtomPub service document from the collections of a
 * ServiceDocumentResource. Each collection is grouped into a workspace by its workspace title and
 * turned into an AppCollection with its accepted media types and category sets. The resulting
 * AppService is marshalled through AtomJAXBUtils. The marshaller is made once per instance and
 * reused on every write, with the formatting options applied each time; JAXB marshallers aren't
 * thread-safe, so one instance should write on one thread at a time.
 */
package org.hp.symphony.rest.representation.atom.app;

import com.hp.symphony.rest.representation.atom.synd.AtomRepresentationUtils;
import com.hp.symphony.rest.util.JAXBUtils;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.bind.Marshaller;

import org.hp.symphony.rest.mime.MediaType;
import org.hp.symphony.rest.model.app.AppCategories;
import org.hp.symphony.rest.model.app.AppCollection;
import org.hp.symphony.rest.model.app.AppService;
import org.hp.symphony.rest.model.app.AppWorkspace;
import org.hp.symphony.rest.model.app.AppYesNo;
import org.hp.symphony.rest.model.app.ObjectFactory;
import org.hp.symphony.rest.model.atom.AtomJAXBUtils;
import org.hp.symphony.rest.model.atom.AtomText;
import org.hp.symphony.rest.representation.XmlCharDataRepresentation;
import org.hp.symphony.rest.resource.meta.model.Categories;
import org.hp.symphony.rest.resource.meta.model.CategoryBean;
import org.hp.symphony.rest.resource.model.ServiceDocumentResource;
import org.hp.symphony.rest.server.ServiceDocumentCollection;

/**
 * AtomPub service document: one workspace per workspace title, holding its collections.
 */
public class AtomServiceDocumentRepresentation extends XmlCharDataRepresentation<ServiceDocumentResource> {

    private Marshaller marshaller;

    public AtomServiceDocumentRepresentation(final ServiceDocumentResource resource) {
        super(resource);
        setMediaType(MediaType.ATOM_SERVICE_DOCUMENT);
        // Created once here; clone() is shallow, so clones share this marshaller too.
        marshaller = AppService.getMarshaller();
    }

    @Override
    public void from(final Reader reader) throws IOException {
        // Reading a service document is not supported.
        throw new UnsupportedOperationException();
    }

    @Override
    public void to(final Writer writer) throws IOException {
        final AppService service = new AppService();
        // The map is used only to find the workspace for a title; it keeps no order of its own,
        // since the service's list already holds the workspaces in first-seen order, so titles A,
        // B, A give workspaces A then B, with the second A collection joining the first.
        final Map<String, AppWorkspace> workspaces = new LinkedHashMap<String, AppWorkspace>();

        for (ServiceDocumentCollection collection : getResourceOrFail().getData()) {
            // A null workspace title is a valid key in this map, so all collections without a
            // title share one workspace whose title text is null.
            AppWorkspace workspace = workspaces.get(collection.getWorkspaceTitle());
            if (workspace == null) {
                workspace = new AppWorkspace();
                workspace.setTitle(text(collection.getWorkspaceTitle()));
                workspaces.put(collection.getWorkspaceTitle(), workspace);
                service.getWorkspace().add(workspace);
            }

            final AppCollection appCollection = new AppCollection();
            appCollection.setHref(collection.getHref());
            appCollection.setTitle(text(collection.getCollectionTitle()));
            // One accept element per media type, in its toString form and in the collection's
            // order.
            for (MediaType mediaType : collection.getAcceptedMediaTypes()) {
                appCollection.getAccept().add(mediaType.toString());
            }
            for (Categories categories : collection.getCategories()) {
                appCollection.getCategories().add(toAppCategories(categories));
            }
            workspace.getCollection().add(appCollection);
        }

        // Pretty Print the XML if required
        JAXBUtils.setXmlFormattingOptions(marshaller, getXmlFormattingOptions());
        // No processing instructions are written, and the declared encoding is the output charset,
        // or UTF-8 when that is null, which matches the charset CharDataRepresentation uses to
        // encode.
        AtomJAXBUtils.marshal(marshaller, new ObjectFactory().createService(service), null, writer, getOutputCharset());
    }

    /**
     * Only the value is set, so the type and xml:lang attributes stay null and are omitted.
     */
    private static AtomText text(final String value) {
        final AtomText text = new AtomText();
        text.setValue(value);
        return text;
    }

    private static AppCategories toAppCategories(final Categories categories) {
        final AppCategories appCategories = new AppCategories();
        for (CategoryBean category : categories.getCategories()) {
            appCategories.getCategory().add(AtomRepresentationUtils.categoryBeanToAtomCategory(category));
        }
        appCategories.setScheme(categories.getScheme());
        // The fixed flag is set only when true; otherwise setFixed is not called at all.
        if (categories.isFixed()) {
            appCategories.setFixed(AppYesNo.YES);
        }
        return appCategories;
    }
}
