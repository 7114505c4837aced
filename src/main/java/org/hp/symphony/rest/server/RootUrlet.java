/*
 * RootUrlet is dispatched at path "/" with no parent. It answers GET with an Atom service document
 * built from the collections that ServiceDocumentCollection derives from the stored UrletRegistry
 * and the request context. The registry arrives through either setter, and both write the same
 * field.
 */
package org.hp.symphony.rest.server;

import com.hp.symphony.rest.server.registry.UrletRegistry;

import java.util.List;

import org.hp.symphony.rest.resource.model.Resource;
import org.hp.symphony.rest.resource.model.ServiceDocumentResource;
import org.hp.symphony.rest.server.annotations.DispatchedPath;
import org.hp.symphony.rest.server.annotations.ProducedMime;
import org.hp.symphony.rest.server.registry.UrletRegistryAware;

@DispatchedPath(value = "/", parent = {})
public class RootUrlet implements UrletRegistryAware {
    private UrletRegistry urletRegistry;
    
    @Deprecated
    public void setUrletRegistry(UrletRegistry urletRegistry){
        this.urletRegistry = urletRegistry;
    }

    // The argument is cast to the com.hp registry type, so any other implementation of the
    // interface throws ClassCastException here.
    public void setUrletRegistry(org.hp.symphony.rest.server.registry.UrletRegistry urletRegistry){
        this.urletRegistry = (UrletRegistry) urletRegistry;
    }

    public UrletRegistry getUrletRegistry() {
        return urletRegistry;
    }

    @UniformInterface.Read  @ProducedMime("application/atomsvc+xml")
    public Resource getServiceDocument(RestContext restContext) {
        List<ServiceDocumentCollection> serviceDocumentCollectionList = getCollections(restContext);
        ServiceDocumentResource serviceDocumentResource = new ServiceDocumentResource(serviceDocumentCollectionList);
        // The request context is attached to the built resource before it is returned.
        serviceDocumentResource.setRestContext(restContext);
        return serviceDocumentResource;
    }

    public List<ServiceDocumentCollection> getCollections(RestContext restContext) {
        return ServiceDocumentCollection.buildServiceDocumentCollectionList(urletRegistry, restContext);
    }

}
