/*
 * Carries one immutable pretty-print flag, which JAXBUtils.setXmlFormattingOptions applies as a
 * marshaller's formatted-output property.
 */
package com.hp.symphony.rest.util;

/**
 * Formatting options of XML output.
 */
public final class XmlFormattingOptions {

    private final boolean prettyPrint;

    public XmlFormattingOptions(boolean prettyPrint) {
        this.prettyPrint = prettyPrint;
    }

    public boolean isPrettyPrint() {
        return prettyPrint;
    }
}
