/*
 * Writes a resource as JSON through a Jackson streaming generator. A collection resource becomes
 * an object with its metadata fields and an entries array of documents; any other resource becomes
 * a single document object. The Fragment setting picks bare data (or an array of data for a
 * collection), metadata without data, or both when it is ALL or null. The helpers skip null
 * strings, null text and times of -1, so an absent value has no key instead of a null. Data goes
 * through the shared ObjectMapper, except XMLBeans objects, which are written as their XML text
 * inside a JSON string.
 */
package org.hp.symphony.rest.representation.json;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.hp.symphony.rest.l10n.L10nRest;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.apache.xmlbeans.XmlObject;
import org.hp.symphony.rest.RestException;
import org.hp.symphony.rest.mime.MediaType;
import org.hp.symphony.rest.representation.CharDataRepresentation;
import org.hp.symphony.rest.resource.meta.CollectionMetadata;
import org.hp.symphony.rest.resource.meta.DocumentMetadata;
import org.hp.symphony.rest.resource.meta.ResourceMetadata;
import org.hp.symphony.rest.resource.meta.model.CategoryBean;
import org.hp.symphony.rest.resource.meta.model.LinkBean;
import org.hp.symphony.rest.resource.meta.model.LinkedContentBean;
import org.hp.symphony.rest.resource.meta.model.TextBean;
import org.hp.symphony.rest.resource.model.CollectionResource;
import org.hp.symphony.rest.resource.model.DocumentResource;
import org.hp.symphony.rest.resource.model.Resource;

/**
 * JSON of a document (metadata fields and <code>data</code>) or of a collection (metadata fields and
 * <code>entries</code>). The data is written by Jackson; XMLBeans data as its XML text. Write-only.
 */
public class JsonRepresentation<R extends Resource<?, ?>> extends CharDataRepresentation<R> {

    /**
     * Shared by all instances and configured only here; with empty-bean failure turned off, a data
     * object that has no serializable properties is written as {} instead of throwing.
     */
    private static final ObjectMapper MAPPER = new ObjectMapper().disable(SerializationFeature.FAIL_ON_EMPTY_BEANS);

    public JsonRepresentation(final R resource) {
        super(resource);
        // Every JSON media type is added; duplicates are skipped, and the first one added is the
        // primary type.
        for (MediaType mediaType : MediaType.JSON_TYPES) {
            addMediaType(mediaType);
        }
    }

    @Override
    public void from(final Reader reader) throws IOException {
        throw new UnsupportedOperationException();
    }

    @Override
    public void to(final Writer writer) throws IOException {
        // the writer stays open: a JSONP callback may follow
        final JsonGenerator generator = MAPPER.getFactory().createGenerator(writer);
        generator.disable(JsonGenerator.Feature.AUTO_CLOSE_TARGET);

        final Resource<?, ?> resource = getResourceOrFail();
        // Collections are checked first; any other resource, whatever its class, is written as one
        // document built from its meta and data.
        if (resource instanceof CollectionResource) {
            writeCollection(generator, (CollectionResource<?>)resource);
        }
        else {
            writeDocument(generator, resource.getMeta(), resource.getData());
        }
        // Jackson buffers its output, so this flush pushes it into the writer; the generator
        // itself is never closed.
        generator.flush();
    }

    private void writeCollection(final JsonGenerator g, final CollectionResource<?> collection) throws IOException {
        // DATA on a collection drops every piece of metadata, the collection's and each entry's,
        // and writes a bare array such as [{...},{...}], where an entry whose data is null gives
        // null.
        if (getFragments() == Fragment.DATA) {
            g.writeStartArray();
            for (DocumentResource<?> entry : collection.getData()) {
                writeData(g, entry.getData());
            }
            g.writeEndArray();
            return;
        }
        g.writeStartObject();
        final CollectionMetadata meta = collection.getMeta();
        // With null metadata, the object still has its entries array.
        if (meta != null) {
            writeMetadata(g, meta);
            writeText(g, "subtitle", meta.getSubtitle());
            if (meta.getGenerator() != null) {
                g.writeObjectFieldStart("generator");
                writeString(g, "value", meta.getGenerator().getValue());
                writeString(g, "uri", meta.getGenerator().getUri());
                writeString(g, "version", meta.getGenerator().getVersion());
                g.writeEndObject();
            }
            // Each paging value is written only when initialized, so a missing value has no key;
            // itemsPerPage takes its value from the maximum result count.
            if (meta.startIndexInitialized()) {
                g.writeNumberField("startIndex", meta.getStartIndex());
            }
            if (meta.maxResultsInitialized()) {
                g.writeNumberField("itemsPerPage", meta.getMaxResults());
            }
            if (meta.totalResultsInitialized()) {
                g.writeNumberField("totalResults", meta.getTotalResults());
            }
        }
        // Always present, as [] when there are no entries; each entry goes through writeDocument
        // with the same Fragment, so META gives entries without data.
        g.writeArrayFieldStart("entries");
        for (DocumentResource<?> entry : collection.getData()) {
            writeDocument(g, entry.getMeta(), entry.getData());
        }
        g.writeEndArray();
        g.writeEndObject();
    }

    private void writeDocument(final JsonGenerator g, final Object meta, final Object data) throws IOException {
        // DATA writes the bare data value with no enclosing object; null data is written as JSON
        // null.
        if (getFragments() == Fragment.DATA) {
            writeData(g, data);
            return;
        }
        g.writeStartObject();
        // The two type checks are independent: metadata matching both gets the common fields
        // first, then the document fields, and metadata matching neither, or null metadata, gives
        // an object holding only data.
        if (meta instanceof ResourceMetadata) {
            writeMetadata(g, (ResourceMetadata)meta);
        }
        if (meta instanceof DocumentMetadata) {
            final DocumentMetadata doc = (DocumentMetadata)meta;
            writeText(g, "summary", doc.getSummary());
            writeTime(g, "published", doc.getPublished());
            writeContent(g, doc);
        }
        // META leaves data out, and so does null data; then the data key is missing instead of
        // being null.
        if (getFragments() != Fragment.META && data != null) {
            g.writeFieldName("data");
            writeData(g, data);
        }
        g.writeEndObject();
    }

    /**
     * Keys come in a fixed order; the links and categories arrays are written only when they are
     * non-empty.
     */
    private static void writeMetadata(final JsonGenerator g, final ResourceMetadata meta) throws IOException {
        writeString(g, "id", meta.getId());
        writeString(g, "name", meta.getName());
        writeText(g, "title", meta.getTitle());
        writeTime(g, "updated", meta.getUpdated());
        writeTime(g, "expiration", meta.getExpiration());
        writeString(g, "owner", meta.getOwner());
        writeString(g, "xmlBase", meta.getXmlBase());
        final LinkBean[] links = meta.getLinks();
        if (links.length > 0) {
            g.writeArrayFieldStart("links");
            for (LinkBean link : links) {
                g.writeStartObject();
                writeString(g, "rel", link.getRel());
                writeString(g, "type", link.getType());
                writeString(g, "href", link.getHref());
                writeString(g, "hreflang", link.getHreflang());
                writeString(g, "title", link.getTitle());
                writeString(g, "length", link.getLength());
                g.writeEndObject();
            }
            g.writeEndArray();
        }
        final CategoryBean[] categories = meta.getCategories();
        if (categories.length > 0) {
            g.writeArrayFieldStart("categories");
            for (CategoryBean category : categories) {
                g.writeStartObject();
                writeString(g, "scheme", category.getScheme());
                writeString(g, "term", category.getTerm());
                writeString(g, "label", category.getLabel());
                g.writeEndObject();
            }
            g.writeEndArray();
        }
    }

    private static void writeContent(final JsonGenerator g, final DocumentMetadata meta) throws IOException {
        // The content object's shape depends on the content type: inlined text gives type, lang
        // and text, linked content gives type and src, and any other type gives only a type field.
        switch (meta.getTypeOfContent()) {
        case INLINED_TEXT:
            final TextBean text = meta.getContentInlinedText();
            if (text != null) {
                g.writeObjectFieldStart("content");
                writeString(g, "type", text.getType());
                writeString(g, "lang", text.getLang());
                writeString(g, "text", text.getText());
                g.writeEndObject();
            }
            break;
        case LINKED:
            final LinkedContentBean linked = meta.getContentLinked();
            if (linked != null) {
                g.writeObjectFieldStart("content");
                writeString(g, "type", linked.getType());
                writeString(g, "src", linked.getSrc());
                g.writeEndObject();
            }
            break;
        default:
            if (meta.getContentInlinedOther() != null) {
                g.writeObjectFieldStart("content");
                // Only the inlined object's toString text is written, as the type field; the
                // object itself is not serialized.
                writeString(g, "type", meta.getContentInlinedOther().toString());
                g.writeEndObject();
            }
        }
    }

    private static void writeData(final JsonGenerator g, final Object data) throws IOException {
        // Checked before Jackson so an XMLBeans object reaches the client as a single JSON string
        // of its XML markup, such as "<a>1</a>", rather than being serialized as a bean.
        if (data instanceof XmlObject) {
            g.writeString(((XmlObject)data).xmlText());
            return;
        }
        try {
            MAPPER.writeValue(g, data);
        }
        catch (JsonProcessingException e) {
            throw new RestException(new L10nRest("Representation.UnableToSerialize"), e);
        }
    }

    private static void writeText(final JsonGenerator g, final String name, final TextBean text) throws IOException {
        if (text != null) {
            g.writeObjectFieldStart(name);
            writeString(g, "text", text.getText());
            writeString(g, "type", text.getType());
            writeString(g, "lang", text.getLang());
            g.writeEndObject();
        }
    }

    private static void writeString(final JsonGenerator g, final String name, final String value) throws IOException {
        if (value != null) {
            // Skipping nulls means an absent value has no key at all instead of a JSON null.
            g.writeStringField(name, value);
        }
    }

    /** Writes an RFC 3339 UTC time unless it is unset (-1). */
    private static void writeTime(final JsonGenerator g, final String name, final long time) throws IOException {
        if (time != -1) {
            // A new formatter on each call because SimpleDateFormat isn't thread-safe and this
            // static method can run on many threads; for example, 1500 ms after the epoch ends in
            // :01.500Z.
            final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.ENGLISH);
            // The Z in the pattern is literal text rather than a zone, so the formatter must be
            // set to UTC for the string to be correct.
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            g.writeStringField(name, format.format(new Date(time)));
        }
    }
}
