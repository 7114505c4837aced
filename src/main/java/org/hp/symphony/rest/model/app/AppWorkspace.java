/*
 * JAXB model of one AtomPub workspace: an Atom-namespace title and the collections it lists.
 */
package org.hp.symphony.rest.model.app;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

import org.hp.symphony.rest.model.atom.AtomText;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "workspaceType")
public class AppWorkspace {

    /**
     * Required title, placed in the Atom namespace like the title of AppCollection.
     */
    @XmlElement(namespace = "http://www.w3.org/2005/Atom", required = true)
    private AtomText title;

    /**
     * Live list returned by getCollection; each AppCollection becomes one collection element, in
     * list order.
     */
    private List<AppCollection> collection = new ArrayList<AppCollection>();

    public AtomText getTitle() {
        return title;
    }

    public void setTitle(AtomText title) {
        this.title = title;
    }

    public List<AppCollection> getCollection() {
        return collection;
    }
}
