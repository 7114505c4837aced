/*
 * JAXB registry declaring the service and categories root elements in the AtomPub namespace. The
 * model classes have only @XmlType, so wrapping one in the JAXBElement returned here gives it the
 * element name that marshalling needs.
 */
package org.hp.symphony.rest.model.app;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

/**
 * The global elements <code>app:categories</code> and <code>app:service</code>.
 */
@XmlRegistry
public class ObjectFactory {

    /**
     * AtomPub namespace URI shared by both element names.
     */
    private static final String APP_NS = "http://www.w3.org/2007/app";

    @XmlElementDecl(namespace = APP_NS, name = "categories")
    public JAXBElement<AppCategories> createCategories(AppCategories value) {
        return new JAXBElement<AppCategories>(new QName(APP_NS, "categories"), AppCategories.class, value);
    }

    @XmlElementDecl(namespace = APP_NS, name = "service")
    public JAXBElement<AppService> createService(AppService value) {
        return new JAXBElement<AppService>(new QName(APP_NS, "service"), AppService.class, value);
    }
}
