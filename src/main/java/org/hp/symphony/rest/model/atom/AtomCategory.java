/*
 * JAXB model of an Atom category, with term, scheme and label each marshalled as an attribute; a
 * null scheme or label omits that attribute.
 */
package org.hp.symphony.rest.model.atom;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "categoryType")
public class AtomCategory {

    /**
     * Declared required, so the schema treats it as mandatory; this class does not check for null
     * itself.
     */
    @XmlAttribute(required = true)
    private String term;

    @XmlAttribute
    private String scheme;

    @XmlAttribute
    private String label;

    public String getTerm() {
        return term;
    }

    public void setTerm(String term) {
        this.term = term;
    }

    public String getScheme() {
        return scheme;
    }

    public void setScheme(String scheme) {
        this.scheme = scheme;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }
}
