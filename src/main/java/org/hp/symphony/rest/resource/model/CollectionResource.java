/*
 * A resource whose data is a list of document resources and whose metadata describes the
 * collection as a whole. It is served through Atom feed and JSON representations. The constructors
 * and setData keep the list non-null, and any list handed in must not contain null elements.
 * Entries can then be appended through addEntry or addEntryWithoutData, both of which reject null.
 */
package org.hp.symphony.rest.resource.model;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.hp.symphony.rest.mime.MediaType;
import org.hp.symphony.rest.representation.Representation;
import org.hp.symphony.rest.representation.atom.synd.AtomFeedRepresentation;
import org.hp.symphony.rest.representation.json.JsonRepresentation;
import org.hp.symphony.rest.resource.meta.CollectionMetadata;
import org.hp.symphony.rest.resource.meta.DocumentMetadata;

/**
 * Supports:
 * <ul>
 * <li>{@link AtomFeedRepresentation}</li>
 * <li>{@link JsonRepresentation}</li>
 * </ul>
 */
public class CollectionResource<DATA>
    extends Resource<CollectionMetadata,List<DocumentResource<DATA>>>
{
    public CollectionResource()
    {
        // Casting null to List selects the List overload, which turns the null into a fresh empty
        // list.
        this(null, (List<DocumentResource<DATA>>)null);
    }
    
    public CollectionResource(CollectionMetadata meta,
                              Collection<? extends DocumentResource<DATA>> data)
    {
        // Copies the collection into a new ArrayList, so later changes to the caller's collection
        // do not reach this resource; a null collection yields an empty list.
        this(meta, data == null ? null : new ArrayList<DocumentResource<DATA>>(data));
    }
    
    public CollectionResource(CollectionMetadata meta,
                              List<DocumentResource<DATA>> data)
    {
        // A list passed here is kept as the same object after the null-element check, so later
        // addEntry calls change the caller's list too.
        super(meta, data == null ?
                    new ArrayList<DocumentResource<DATA>>() : checkNullsInList(data));
        // Runs after super so that each representation is built around a resource whose metadata
        // and data are already set.
        registerRepresentations();
    }
    
    private void registerRepresentations()
    {
        addRepresentation(new AtomFeedRepresentation<CollectionResource<DATA>>(this));
        addRepresentation(new JsonRepresentation<CollectionResource<DATA>>(this));
    }

    private static <T> List<T> checkNullsInList(List<T> list)
    {
        // For example, a list [a, null] throws IllegalArgumentException with the list's string
        // form in the message; a list without nulls is returned unchanged.
        if (list.contains(null))
            throw new IllegalArgumentException(list + " contains null");
        
        return list;
    }

    @SuppressWarnings("unchecked")
    @Override
    public Representation<? extends CollectionResource<DATA>> getRepresentation(MediaType mediaType)
    {
        // Narrows the return type with an unchecked cast; the lookup and cloning are done by
        // Resource.
        return (Representation<? extends CollectionResource<DATA>>)super.getRepresentation(mediaType);
    }

    @Override
    public void setData(List<DocumentResource<DATA>> documentResources)
    {
        // A null argument empties the current list in place instead of storing null, so getSize
        // and addEntry keep working afterwards.
        if (documentResources == null)
            getData().clear();
        else
            super.setData(checkNullsInList(documentResources));
    }

    public void addAllEntries(Collection<? extends DocumentResource<DATA>> documentResources)
    {
        getData().addAll(documentResources);
    }

    public void addEntry(DocumentResource<DATA> newEntry)
    {
        if (newEntry == null)
            throw new NullPointerException("newEntry");
        
        getData().add(newEntry);
    }

    public void addEntryWithoutData(DocumentMetadata newEntryMeta)
    {
        if (newEntryMeta == null)
            throw new NullPointerException("newEntryMeta");
        
        // The new entry carries the given metadata with null data.
        addEntry(new DocumentResource<DATA>(newEntryMeta, null));
    }

    public int getSize()
    {
        // Never throws on a null list, because the constructors and setData keep the data
        // non-null.
        return getData().size();
    }

}
