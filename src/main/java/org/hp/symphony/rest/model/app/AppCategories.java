/*
 * JAXB model of the AtomPub categories element, and holder of the JAXB context shared by the
 * AtomPub model classes. The context is built once from both ObjectFactory registries, so AtomPub
 * documents can embed Atom elements. getMarshaller here and in AppService each make a new
 * marshaller from that context.
 */
package org.hp.symphony.rest.model.app;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.Marshaller;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

import org.hp.symphony.rest.model.atom.AtomCategory;
import org.hp.symphony.rest.model.atom.AtomJAXBUtils;

/**
 * AtomPub categories: <code>atom:category</code> children, optional scheme and fixed attributes.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "categoriesType")
public class AppCategories {

    /**
     * Built at class initialization; it is package-private so AppService reuses it instead of
     * building a second context.
     */
    static final JAXBContext APP_CONTEXT =
            AtomJAXBUtils.newContext(ObjectFactory.class, org.hp.symphony.rest.model.atom.ObjectFactory.class);

    /**
     * Each category is written as one element in the Atom namespace, not the AtomPub one.
     */
    @XmlElement(namespace = "http://www.w3.org/2005/Atom")
    private List<AtomCategory> category = new ArrayList<AtomCategory>();

    /**
     * Written as yes or no through AppYesNo; null omits the attribute.
     */
    @XmlAttribute
    private AppYesNo fixed;

    @XmlAttribute
    private String scheme;

    /**
     * @return a new marshaller for the AtomPub and Atom models
     */
    public static Marshaller getMarshaller() {
        return AtomJAXBUtils.newMarshaller(APP_CONTEXT);
    }

    public List<AtomCategory> getCategory() {
        return category;
    }

    public AppYesNo getFixed() {
        return fixed;
    }

    public void setFixed(AppYesNo fixed) {
        this.fixed = fixed;
    }

    public String getScheme() {
        return scheme;
    }

    public void setScheme(String scheme) {
        this.scheme = scheme;
    }
}
