/*
 * Values of the AtomPub fixed attribute: YES marshals as yes and NO as no.
 */
package org.hp.symphony.rest.model.app;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "yesNo")
@XmlEnum
public enum AppYesNo {
    @XmlEnumValue("yes")
    YES,
    @XmlEnumValue("no")
    NO
}
