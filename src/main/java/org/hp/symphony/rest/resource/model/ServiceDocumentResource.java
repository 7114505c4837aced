package org.hp.symphony.rest.resource.model;

import java.util.List;

import org.hp.symphony.rest.representation.atom.app.AtomServiceDocumentRepresentation;
import org.hp.symphony.rest.server.ServiceDocumentCollection;

/**
 * AtomPub service document resource which supports:
 * <ul>
 * <li>{@link AtomServiceDocumentRepresentation}</li>
 * </ul>
 */
public class ServiceDocumentResource
    extends Resource<Object,List<ServiceDocumentCollection>>
{
    /**
     * Creates a new resource from a list of service document collections.
     * 
     * @param serviceDocumentCollection Service document collections
     */
    public ServiceDocumentResource(List<ServiceDocumentCollection> serviceDocumentCollection)
    {
        // There is no metadata; the collection list is the data, stored as passed. Only the Atom
        // service document representation is registered.
        super(null, serviceDocumentCollection);
        
        addRepresentation(new AtomServiceDocumentRepresentation(this));
    }
}
