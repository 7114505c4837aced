package org.hp.symphony.rest.representation;

import com.hp.symphony.rest.util.XmlFormattingOptions;

import org.hp.symphony.rest.resource.model.Resource;

/**
 * A character representation written as XML, with optional formatting options.
 */
public abstract class XmlCharDataRepresentation<R extends Resource<?, ?>> extends CharDataRepresentation<R> {

    private XmlFormattingOptions xmlFormattingOptions;

    protected XmlCharDataRepresentation() {
    }

    protected XmlCharDataRepresentation(R resource) {
        super(resource);
    }

    /**
     * @return the formatting options for the XML written, or null for the marshaller's defaults
     */
    public XmlFormattingOptions getXmlFormattingOptions() {
        return xmlFormattingOptions;
    }

    public void setXmlFormattingOptions(XmlFormattingOptions xmlFormattingOptions) {
        this.xmlFormattingOptions = xmlFormattingOptions;
    }
}
