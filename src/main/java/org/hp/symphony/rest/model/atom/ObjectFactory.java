/*
 * Registry that JAXB reads when AtomJAXBUtils builds its context from this class. Its element
 * declarations map the feed and entry root elements of the Atom namespace to AtomFeed and
 * AtomEntry, so those roots are recognised on read and can be wrapped for write.
 */
package org.hp.symphony.rest.model.atom;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

/**
 * The global elements <code>atom:entry</code> and <code>atom:feed</code>.
 */
@XmlRegistry
public class ObjectFactory {

    private static final String ATOM_NS = "http://www.w3.org/2005/Atom";

    @XmlElementDecl(namespace = ATOM_NS, name = "entry")
    public JAXBElement<AtomEntry> createEntry(AtomEntry value) {
        return new JAXBElement<AtomEntry>(new QName(ATOM_NS, "entry"), AtomEntry.class, value);
    }

    @XmlElementDecl(namespace = ATOM_NS, name = "feed")
    public JAXBElement<AtomFeed> createFeed(AtomFeed value) {
        // AtomFeed has no XmlRootElement, so JAXB can write it as a root only when it is wrapped
        // this way.
        return new JAXBElement<AtomFeed>(new QName(ATOM_NS, "feed"), AtomFeed.class, value);
    }
}
