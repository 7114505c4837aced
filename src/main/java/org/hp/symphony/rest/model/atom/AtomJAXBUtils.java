/*
 * Shared JAXB plumbing for the Atom models. It holds one context built from ObjectFactory when the
 * class loads, factories for marshallers and unmarshallers, and reading and writing helpers. It
 * also converts between epoch milliseconds and XMLGregorianCalendar, with -1 standing for an
 * absent time. Setup failures become IllegalStateException. Parse and serialization failures
 * become RestException with a localized message.
 */
package org.hp.symphony.rest.model.atom;

import com.hp.symphony.rest.l10n.L10nRest;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.Charset;
import java.util.GregorianCalendar;
import java.util.Map;
import java.util.TimeZone;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBElement;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;
import javax.xml.datatype.DatatypeConfigurationException;
import javax.xml.datatype.DatatypeFactory;
import javax.xml.datatype.XMLGregorianCalendar;

import org.hp.symphony.rest.RestErrorCodes;
import org.hp.symphony.rest.RestException;

/**
 * Reading and writing of the Atom and AtomPub JAXB models.
 */
public final class AtomJAXBUtils {

    /**
     * Built once when the class loads, before the static block below because static initializers
     * run in textual order; if this fails, the class can't be initialized at all.
     */
    static final JAXBContext ATOM_CONTEXT = newContext(ObjectFactory.class);

    private static final DatatypeFactory DATATYPE_FACTORY;

    static {
        try {
            DATATYPE_FACTORY = DatatypeFactory.newInstance();
        }
        catch (DatatypeConfigurationException e) {
            throw new IllegalStateException(e);
        }
    }

    private AtomJAXBUtils() {
    }

    /**
     * Reads an XML document; a global element is returned as its value.
     */
    public static Object unmarshal(Unmarshaller unmarshaller, Reader reader) throws IOException {
        try {
            Object result = unmarshaller.unmarshal(reader);
            // JAXB returns a JAXBElement when the root matches an XmlElementDecl, as ObjectFactory
            // declares for feed and entry, so unwrapping hands callers the model object itself.
            return result instanceof JAXBElement ? ((JAXBElement<?>)result).getValue() : result;
        }
        catch (JAXBException e) {
            // Malformed input is reported with the client-error code.
            throw new RestException(new L10nRest("Representation.UnableToParse"), RestErrorCodes.CLIENT_ERROR, e);
        }
    }

    /**
     * Writes the XML declaration (with the writer's charset, UTF-8 if null), the processing instructions
     * (target to data, may be null) and the element. The writer is not closed.
     */
    public static void marshal(Marshaller marshaller, JAXBElement<?> element, Map<String, String> processingInstructions,
            Writer writer, Charset charset) throws IOException {
        // The declared encoding comes from the charset argument, not from the writer, so callers
        // must pass the charset the writer really encodes with; for example, null gives
        // encoding="UTF-8".
        writer.write("<?xml version=\"1.0\" encoding=\"" + (charset == null ? "UTF-8" : charset.name()) + "\"?>\n");
        if (processingInstructions != null) {
            for (Map.Entry<String, String> pi : processingInstructions.entrySet()) {
                // Each entry is written as <?target data?> in the map's iteration order, with the
                // text put in as it is.
                writer.write("<?" + pi.getKey() + " " + pi.getValue() + "?>\n");
            }
        }
        try {
            // The fragment setting stops JAXB from writing its own XML declaration, which would
            // otherwise follow the prologue already written and make the document invalid; the
            // setting stays on the marshaller afterwards.
            marshaller.setProperty(Marshaller.JAXB_FRAGMENT, Boolean.TRUE);
            marshaller.marshal(element, writer);
        }
        catch (JAXBException e) {
            // Unlike unmarshal, this passes no error code.
            throw new RestException(new L10nRest("Representation.UnableToSerialize"), e);
        }
    }

    public static JAXBContext newContext(Class<?>... classes) {
        try {
            return JAXBContext.newInstance(classes);
        }
        catch (JAXBException e) {
            throw new IllegalStateException(e);
        }
    }

    public static Marshaller newMarshaller(JAXBContext context) {
        try {
            return context.createMarshaller();
        }
        catch (JAXBException e) {
            throw new IllegalStateException(e);
        }
    }

    static Unmarshaller newUnmarshaller(JAXBContext context) {
        try {
            return context.createUnmarshaller();
        }
        catch (JAXBException e) {
            throw new IllegalStateException(e);
        }
    }

    static XMLGregorianCalendar toCalendar(long time) {
        // Only -1 means absent and maps to null; any other value, including other negatives, is
        // treated as a real instant.
        if (time == -1) {
            return null;
        }
        // Uses the UTC zone, so the output carries a zero offset whatever the server's default
        // zone is; for example, 0 becomes the epoch at offset zero.
        GregorianCalendar calendar = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
        calendar.setTimeInMillis(time);
        return DATATYPE_FACTORY.newXMLGregorianCalendar(calendar);
    }

    static long toTime(XMLGregorianCalendar calendar) {
        // Goes through GregorianCalendar, so the offset written in the XML is honoured in the
        // result; null gives -1.
        return calendar == null ? -1 : calendar.toGregorianCalendar().getTimeInMillis();
    }
}
