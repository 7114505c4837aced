/*
 * JAXB model of an Atom feed, bound through its fields, so JAXB reads and writes the private
 * fields directly while Java callers go through accessors that convert values. The update time is
 * stored as an XMLGregorianCalendar but is read and set as epoch milliseconds through
 * AtomJAXBUtils. The OpenSearch paging values are held as nullable Longs and read back as plain
 * longs. The lists are created up front and returned live, so callers add to them rather than
 * replace them. Marshallers and unmarshallers come from the one shared Atom context.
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
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.datatype.XMLGregorianCalendar;

/**
 * The Atom feed with the OpenSearch paging values. Times are in epoch milliseconds and
 * OpenSearch values are -1 when absent.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "feedType")
public class AtomFeed {

    private static final String OPENSEARCH_NS = "http://a9.com/-/spec/opensearch/1.1/";

    /**
     * Bound in the XML namespace, so it is read and written as xml:base rather than as a plain
     * base attribute.
     */
    @XmlAttribute(namespace = XMLConstants.XML_NS_URI)
    private String base;

    private String id;

    private AtomText title;

    private AtomText subtitle;

    /**
     * Makes JAXB write the calendar in xs:dateTime form; a null value leaves the element out.
     */
    @XmlSchemaType(name = "dateTime")
    private XMLGregorianCalendar updated;

    private AtomGenerator generator;

    /**
     * Created eagerly so the getters never return null; JAXB appends to these lists while
     * unmarshalling, and an empty list writes no elements.
     */
    private List<AtomPerson> author = new ArrayList<AtomPerson>();

    private List<AtomLink> link = new ArrayList<AtomLink>();

    private List<AtomCategory> category = new ArrayList<AtomCategory>();

    /**
     * A Long rather than a long so that a missing element can stay null, and a null value is left
     * out on write.
     */
    @XmlElement(namespace = OPENSEARCH_NS)
    private Long totalResults;

    @XmlElement(namespace = OPENSEARCH_NS)
    private Long startIndex;

    @XmlElement(namespace = OPENSEARCH_NS)
    private Long itemsPerPage;

    private List<AtomEntry> entry = new ArrayList<AtomEntry>();

    /**
     * Each call creates a new marshaller from the shared context, so a caller can set properties
     * on it without affecting any other caller.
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

    public AtomText getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(AtomText subtitle) {
        this.subtitle = subtitle;
    }

    /**
     * An unset update time comes back as -1; a calendar at the epoch in UTC comes back as 0.
     */
    public long getUpdatedAsTime() {
        return AtomJAXBUtils.toTime(updated);
    }

    /**
     * Passing -1 stores null, which removes the updated element from the output.
     */
    public void setUpdated(long updated) {
        this.updated = AtomJAXBUtils.toCalendar(updated);
    }

    public AtomGenerator getGenerator() {
        return generator;
    }

    public void setGenerator(AtomGenerator generator) {
        this.generator = generator;
    }

    public List<AtomPerson> getAuthor() {
        return author;
    }

    public List<AtomLink> getLink() {
        return link;
    }

    public List<AtomCategory> getCategory() {
        return category;
    }

    /**
     * A missing element reads as -1, so a stored value of -1 can't be told apart from an absent
     * one.
     */
    public long getTotalResults() {
        return totalResults == null ? -1 : totalResults;
    }

    /**
     * Autoboxed and stored, so after any call, even with -1, the element is written.
     */
    public void setTotalResults(long totalResults) {
        this.totalResults = totalResults;
    }

    public long getStartIndex() {
        return startIndex == null ? -1 : startIndex;
    }

    public void setStartIndex(long startIndex) {
        this.startIndex = startIndex;
    }

    public long getItemsPerPage() {
        return itemsPerPage == null ? -1 : itemsPerPage;
    }

    public void setItemsPerPage(long itemsPerPage) {
        this.itemsPerPage = itemsPerPage;
    }

    public List<AtomEntry> getEntry() {
        return entry;
    }
}
