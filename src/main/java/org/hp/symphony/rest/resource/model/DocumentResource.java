/*
 * A resource for one document, carrying document metadata and data of any type. It is served
 * through Atom entry and JSON representations, which both constructors register.
 */
package org.hp.symphony.rest.resource.model;

import org.hp.symphony.rest.representation.atom.synd.AtomEntryRepresentation;
import org.hp.symphony.rest.representation.json.JsonRepresentation;
import org.hp.symphony.rest.resource.meta.DocumentMetadata;

/**
 * Supports:
 * <ul>
 * <li>{@link AtomEntryRepresentation}</li>
 * <li>{@link JsonRepresentation}</li>
 * </ul>
 */
public class DocumentResource<DATA>
    extends Resource<DocumentMetadata,DATA>
{
    public DocumentResource()
    {
        // Leaves the metadata and data null until setMeta and setData are called.
        registerRepresentations();
    }

    public DocumentResource(DocumentMetadata meta,
                            DATA data)
    {
        super(meta, data);
        registerRepresentations();
    }
    
    private void registerRepresentations()
    {
        addRepresentation(new AtomEntryRepresentation<DocumentResource<DATA>>(this));
        // Registered after the Atom entry representation, so it wins for any media type the two
        // have in common.
        addRepresentation(new JsonRepresentation<DocumentResource<DATA>>(this));
    }
}
