/**
 * JAXB model of Atom 1.0 (RFC 4287) with the OpenSearch 1.1 paging elements.
 */
@XmlSchema(namespace = "http://www.w3.org/2005/Atom", elementFormDefault = XmlNsForm.QUALIFIED,
        xmlns = { @XmlNs(prefix = "", namespaceURI = "http://www.w3.org/2005/Atom"),
                @XmlNs(prefix = "opensearch", namespaceURI = "http://a9.com/-/spec/opensearch/1.1/") })
package org.hp.symphony.rest.model.atom;

import javax.xml.bind.annotation.XmlNs;
import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;
