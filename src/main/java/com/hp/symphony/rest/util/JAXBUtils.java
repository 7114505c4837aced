package com.hp.symphony.rest.util;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.PropertyException;

/**
 * JAXB helpers.
 */
public final class JAXBUtils {

    private JAXBUtils() {
    }

    /**
     * Creates a marshaller writing formatted UTF-8.
     * @param context the JAXB context
     * @return the marshaller
     * @throws JAXBException if the marshaller cannot be created
     */
    public static Marshaller createMarshaller(JAXBContext context) throws JAXBException {
        Marshaller marshaller = context.createMarshaller();
        marshaller.setProperty(Marshaller.JAXB_ENCODING, "UTF-8");
        marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.TRUE);
        return marshaller;
    }

    /**
     * Applies the pretty-print choice to a marshaller.
     * @param marshaller the marshaller
     * @param options the options; <code>null</code> leaves the marshaller unchanged
     */
    public static void setXmlFormattingOptions(Marshaller marshaller, XmlFormattingOptions options) {
        if (options == null) {
            return;
        }
        try {
            marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.valueOf(options.isPrettyPrint()));
        } catch (PropertyException e) {
            throw new IllegalStateException(e);
        }
    }
}
