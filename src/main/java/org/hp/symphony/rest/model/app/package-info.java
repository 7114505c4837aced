/**
 * JAXB model of the AtomPub (RFC 5023) service and categories documents.
 */
@XmlSchema(namespace = "http://www.w3.org/2007/app", elementFormDefault = XmlNsForm.QUALIFIED,
        xmlns = @XmlNs(prefix = "app", namespaceURI = "http://www.w3.org/2007/app"))
package org.hp.symphony.rest.model.app;

import javax.xml.bind.annotation.XmlNs;
import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;
