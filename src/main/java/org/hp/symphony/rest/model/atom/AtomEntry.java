/*
 * JAXB model of an Atom entry, marshalled and unmarshalled with the Atom context from
 * AtomJAXBUtils. Dates are stored as XMLGregorianCalendar for xs:dateTime output but exposed as
 * epoch milliseconds, converted by AtomJAXBUtils.toTime and toCalendar. List fields are live lists
 * that callers fill through their getters.
 */
package org.hp.symphony.rest.model.atom;

import java.util.ArrayList;
import java.util.List;

import javax.xml.XMLConstants;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.datatype.XMLGregorianCalendar;

/**
 * The Atom entry. Times are in epoch milliseconds, -1 when absent.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "entryType")
public class AtomEntry {

    /**
     * Maps to xml:base, the attribute in the XML namespace that sets the base for relative
     * references inside the entry.
     */
    @XmlAttribute(namespace = XMLConstants.XML_NS_URI)
    private String base;

    private String id;

    private AtomText title;

    /**
     * Kept as a calendar so JAXB writes an xs:dateTime, and set and read only in milliseconds
     * through AtomJAXBUtils; published works the same way.
     */
    @XmlSchemaType(name = "dateTime")
    private XMLGregorianCalendar updated;

    @XmlSchemaType(name = "dateTime")
    private XMLGregorianCalendar published;

    /**
     * Authors, links and categories are live lists, each item becoming one element in list order.
     */
    private List<AtomPerson> author = new ArrayList<AtomPerson>();

    private AtomText summary;

    private List<AtomLink> link = new ArrayList<AtomLink>();

    private List<AtomCategory> category = new ArrayList<AtomCategory>();

    private AtomContent content;

    /**
     * Each call returns a new marshaller from the shared context, so properties set on it do not
     * affect other callers.
     */
    public static Marshaller getMarshaller() {
        return AtomJAXBUtils.newMarshaller(AtomJAXBUtils.ATOM_CONTEXT);
    }

    public static Unmarshaller getUnmarshaller() {
        return AtomJAXBUtils.newUnmarshaller(AtomJAXBUtils.ATOM_CONTEXT);
    }

    public String getBase() {
        return base;
    }

    public void setBase(String base) {
        this.base = base;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public AtomText getTitle() {
        return title;
    }

    public void setTitle(AtomText title) {
        this.title = title;
    }

    /**
     * Delegates to AtomJAXBUtils.toTime, which also decides the result when no date has been set.
     */
    public long getUpdatedAsTime() {
        return AtomJAXBUtils.toTime(updated);
    }

    public void setUpdated(long updated) {
        this.updated = AtomJAXBUtils.toCalendar(updated);
    }

    public long getPublishedAsTime() {
        return AtomJAXBUtils.toTime(published);
    }

    public void setPublished(long published) {
        this.published = AtomJAXBUtils.toCalendar(published);
    }

    public List<AtomPerson> getAuthor() {
        return author;
    }

    public AtomText getSummary() {
        return summary;
    }

    public void setSummary(AtomText summary) {
        this.summary = summary;
    }

    public List<AtomLink> getLink() {
        return link;
    }

    public List<AtomCategory> getCategory() {
        return category;
    }

    public AtomContent getContent() {
        return content;
    }

    public void setContent(AtomContent content) {
        this.content = content;
    }
}
