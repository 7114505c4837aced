/*
 * Binds an Atom text construct: the text is the element's content, and type and xml:lang are
 * attributes, all read and written through the fields.
 */
package org.hp.symphony.rest.model.atom;

import javax.xml.XMLConstants;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.XmlValue;

/**
 * An Atom text construct (title, summary, subtitle).
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "textType")
public class AtomText {

    /**
     * Held as one string, so the construct's content is bound as character data only.
     */
    @XmlValue
    private String value;

    @XmlAttribute
    private String type;

    /**
     * Bound in the XML namespace so it maps to xml:lang; a plain lang attribute in the input is
     * not bound.
     */
    @XmlAttribute(namespace = XMLConstants.XML_NS_URI)
    private String lang;

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getLang() {
        return lang;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }
}
