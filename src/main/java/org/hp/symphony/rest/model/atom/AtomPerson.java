/*
 * JAXB binding of an Atom person that binds only the name child, so other child elements in the
 * input are skipped when unmarshalling.
 */
package org.hp.symphony.rest.model.atom;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * An Atom person construct (author); only its name is used.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "personType")
public class AtomPerson {

    @XmlElement(required = true)
    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
