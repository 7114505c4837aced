/*
 * JAXB model of an AtomPub collection inside a workspace: a required href attribute, an Atom
 * title, and lists of accepted media ranges and category sets.
 */
package org.hp.symphony.rest.model.app;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

import org.hp.symphony.rest.model.atom.AtomText;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "collectionType")
public class AppCollection {

    @XmlAttribute(required = true)
    private String href;

    /**
     * The title is placed in the Atom namespace explicitly, unlike the other children.
     */
    @XmlElement(namespace = "http://www.w3.org/2005/Atom", required = true)
    private AtomText title;

    /**
     * Each string becomes one accept element; the getter returns this live list, so callers add to
     * it directly, as with categories.
     */
    private List<String> accept = new ArrayList<String>();

    private List<AppCategories> categories = new ArrayList<AppCategories>();

    public String getHref() {
        return href;
    }

    public void setHref(String href) {
        this.href = href;
    }

    public AtomText getTitle() {
        return title;
    }

    public void setTitle(AtomText title) {
        this.title = title;
    }

    public List<String> getAccept() {
        return accept;
    }

    public List<AppCategories> getCategories() {
        return categories;
    }
}
