/*
 * JAXB binding of an Atom link, where every property is an attribute of the link element, bound
 * through its field; null attributes are left out on write.
 */
package org.hp.symphony.rest.model.atom;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "linkType")
public class AtomLink {

    /**
     * JAXB does not enforce required on marshal or unmarshal unless a schema is set, so a null
     * href is simply omitted.
     */
    @XmlAttribute(required = true)
    private String href;

    @XmlAttribute
    private String rel;

    @XmlAttribute
    private String type;

    @XmlAttribute
    private String hreflang;

    @XmlAttribute
    private String title;

    /**
     * Kept as text, so whatever appears in the attribute passes through with no numeric parsing or
     * checks.
     */
    @XmlAttribute
    private String length;

    public String getHref() {
        return href;
    }

    public void setHref(String href) {
        this.href = href;
    }

    public String getRel() {
        return rel;
    }

    public void setRel(String rel) {
        this.rel = rel;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getHreflang() {
        return hreflang;
    }

    public void setHreflang(String hreflang) {
        this.hreflang = hreflang;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getLength() {
        return length;
    }

    public void setLength(String length) {
        this.length = length;
    }
}
