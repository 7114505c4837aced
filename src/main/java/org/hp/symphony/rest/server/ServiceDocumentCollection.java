/*
 * Turns the urlets registered in a registry into the collections of a service document, one entry
 * per distinct href. buildServiceDocumentCollectionList walks the dispatched path records in the
 * registry's order. It skips any record that lacks both titles or whose template has URI
 * variables, and resolves each remaining template against the context's base URI and link
 * processor. When the urlet class implements CollectionCategories, it asks the urlet instance for
 * its categories. Each resulting instance only exposes its values through getters.
 */
package org.hp.symphony.rest.server;

import com.hp.symphony.rest.server.registry.UrletBeanRecord;
import com.hp.symphony.rest.server.registry.UrletRecord;
import com.hp.symphony.rest.server.registry.UrletRegistry;
import com.hp.symphony.rest.server.registry.index.PathToUrletIndex.IndexRecord;
import com.hp.symphony.rest.uri.UriHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.hp.symphony.rest.RestException;
import org.hp.symphony.rest.mime.MediaType;
import org.hp.symphony.rest.resource.meta.model.Categories;
import org.hp.symphony.rest.server.categories.CollectionCategories;

/**
 * One collection of the AtomPub service document: workspace and collection titles, href,
 * accepted media types and categories.
 */
public class ServiceDocumentCollection {

    private final String workspaceTitle;
    private final String collectionTitle;
    private final String href;
    private final List<MediaType> acceptedMediaTypes;
    private final List<Categories> categories;

    public ServiceDocumentCollection(String workspaceTitle, String collectionTitle, String href,
            List<MediaType> acceptedMediaTypes, List<Categories> categories) {
        this.workspaceTitle = workspaceTitle;
        this.collectionTitle = collectionTitle;
        this.href = href;
        // A null list becomes an empty immutable list, so getAcceptedMediaTypes and getCategories
        // never return null. A non-null list is stored as given.
        this.acceptedMediaTypes = acceptedMediaTypes != null ? acceptedMediaTypes : Collections.<MediaType>emptyList();
        this.categories = categories != null ? categories : Collections.<Categories>emptyList();
    }

    /**
     * Builds one collection per registered path without URI variables whose urlet has workspace and
     * collection titles, in the registry's priority order; the href is resolved against the base URI.
     */
    public static List<ServiceDocumentCollection> buildServiceDocumentCollectionList(UrletRegistry registry,
            RestContext restContext) {
        List<ServiceDocumentCollection> result = new ArrayList<ServiceDocumentCollection>();
        // Holds the hrefs already emitted; when two records resolve to the same href, only the
        // first one met in iteration order is kept.
        Set<String> hrefs = new HashSet<String>();
        for (IndexRecord indexRecord : registry.getDispatchedUris().getDispatchedPathRecords()) {
            UrletRecord urletRecord = indexRecord.getUrletRecordHolder().getUrletRecord();
            String workspace = urletRecord.getWorkspaceTitle();
            String collection = urletRecord.getCollectionTitle();
            // A template such as collection/{id} has a variable and is skipped, since no concrete
            // href can be formed for it without values. Empty titles are treated the same as
            // missing ones.
            if (workspace == null || workspace.length() == 0 || collection == null || collection.length() == 0
                    || !indexRecord.getUriTemplate().getVariableNames().isEmpty()) {
                continue;
            }
            // The template path is appended to the base URI, and the result is then passed through
            // the link processor to put it in the expected link form.
            String href = restContext.getLinkProcessor().convertToExpectedForm(
                    UriHelper.appendPathToBaseUri(restContext.getBaseUri(), indexRecord.getUriTemplate().getTemplate()));
            // Set.add returns false for an href already seen, and that skips the record.
            if (hrefs.add(href)) {
                // Passing the types through a LinkedHashSet drops repeats but keeps their
                // first-seen order, so [A, B, A] becomes [A, B].
                List<MediaType> accepted =
                        new ArrayList<MediaType>(new LinkedHashSet<MediaType>(urletRecord.getAcceptedMediaTypes()));
                result.add(new ServiceDocumentCollection(workspace, collection, href, accepted,
                        getCategories(urletRecord.getBeanRecord())));
            }
        }
        return result;
    }

    private static List<Categories> getCategories(UrletBeanRecord beanRecord) {
        // The class is checked first so the instance is fetched only for urlets that implement
        // CollectionCategories.
        if (!CollectionCategories.class.isAssignableFrom(beanRecord.getUrletClass())) {
            return null;
        }
        try {
            // A null returned here, from either branch, becomes an empty list in the constructor.
            return ((CollectionCategories)beanRecord.getUrletInstance()).getCategories();
        }
        catch (RestException e) {
            return null; // no instance available (read-only record)
        }
    }

    public String getWorkspaceTitle() {
        return workspaceTitle;
    }

    public String getCollectionTitle() {
        return collectionTitle;
    }

    public String getHref() {
        return href;
    }

    public List<MediaType> getAcceptedMediaTypes() {
        return acceptedMediaTypes;
    }

    public List<Categories> getCategories() {
        return categories;
    }
}
