/*
 * Exposes an object together with the JAXB marshaller used to serialize it.
 */
package com.hp.symphony.rest.server.representation;

import javax.xml.bind.Marshaller;


public interface JaxbRepresentation
{
    Object getJaxbObject();

    Marshaller getJaxbMarshaller();
}
