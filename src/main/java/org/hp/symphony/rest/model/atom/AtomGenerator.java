/*
 * JAXB binding of the Atom generator element: its text content plus the uri and version
 * attributes, read and written directly through the fields.
 */
package org.hp.symphony.rest.model.atom;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.XmlValue;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "generatorType")
public class AtomGenerator {

    /**
     * The element's character content; JAXB lets a class with an XmlValue field have only
     * attributes besides it.
     */
    @XmlValue
    private String value;

    @XmlAttribute
    private String uri;

    @XmlAttribute
    private String version;

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
