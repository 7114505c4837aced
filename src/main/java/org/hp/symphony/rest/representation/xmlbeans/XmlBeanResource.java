/*
 * Base for document resources whose data is an XMLBeans object. Each constructor registers an
 * XmlBeanRepresentation bound to this resource, so its XML form reads and writes the data through
 * getData and setData.
 */
package org.hp.symphony.rest.representation.xmlbeans;

import org.apache.xmlbeans.XmlObject;
import org.hp.symphony.rest.resource.meta.DocumentMetadata;
import org.hp.symphony.rest.resource.model.DocumentResource;

public abstract class XmlBeanResource< DATA extends XmlObject >
    extends DocumentResource< DATA >
{
    public XmlBeanResource( Class<?> xmlDocumentFactoryClass ) {
        addXmlBeanRepresentation( xmlDocumentFactoryClass );
    }
    
    /**
     * Constructs a new XML Bean Atom entry.
     * 
     * @param metadata
     *            the document metadata.
     */
    public XmlBeanResource( DocumentMetadata metadata, DATA data, Class<?> xmlDocumentFactoryClass ) {
        super( metadata, data );
        addXmlBeanRepresentation( xmlDocumentFactoryClass );
    }
    
    /**
     * A null factory class makes the representation fall back to XmlObject.Factory.
     */
    private void addXmlBeanRepresentation( Class<?> xmlDocumentFactoryClass ) {
        addRepresentation( new XmlBeanRepresentation< DATA, XmlBeanResource< DATA >>( this, xmlDocumentFactoryClass ) );
    }
}
