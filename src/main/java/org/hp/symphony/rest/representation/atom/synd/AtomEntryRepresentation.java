package org.hp.symphony.rest.representation.atom.synd;

import com.hp.symphony.rest.l10n.L10nRest;
import com.hp.symphony.rest.representation.atom.synd.AtomRepresentationUtils;
import com.hp.symphony.rest.server.representation.JaxbRepresentation;
import com.hp.symphony.rest.util.JAXBUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;

import org.hp.symphony.rest.RestException;
import org.hp.symphony.rest.mime.MediaType;
import org.hp.symphony.rest.model.atom.AtomCategory;
import org.hp.symphony.rest.model.atom.AtomContent;
import org.hp.symphony.rest.model.atom.AtomEntry;
import org.hp.symphony.rest.model.atom.AtomJAXBUtils;
import org.hp.symphony.rest.model.atom.AtomLink;
import org.hp.symphony.rest.model.atom.AtomPerson;
import org.hp.symphony.rest.model.atom.ObjectFactory;
import org.hp.symphony.rest.representation.CharDataRepresentation;
import org.hp.symphony.rest.representation.Representation;
import org.hp.symphony.rest.representation.XmlCharDataRepresentation;
import org.hp.symphony.rest.resource.meta.DocumentMetadata;
import org.hp.symphony.rest.resource.meta.model.CategoryBean;
import org.hp.symphony.rest.resource.meta.model.LinkBean;
import org.hp.symphony.rest.resource.meta.model.LinkedContentBean;
import org.hp.symphony.rest.resource.meta.model.TextBean;
import org.hp.symphony.rest.resource.model.DocumentResource;

/**
 * Converts between an Atom entry and a DocumentResource's DocumentMetadata, in both directions.
 * The same metadata fields are read by setEntry and written back by getEntry.
 */
public class AtomEntryRepresentation<RESOURCE extends DocumentResource<?>> extends XmlCharDataRepresentation<RESOURCE> implements JaxbRepresentation {

    /**
     * XML start string used by W3C specification for stylesheet declaration.
     */
    private static final String XML_STYLESHEET_PROC_INST = "xml-stylesheet";
    
    /**
     * The processing instructions that will come at the beginning of the entry.
     */
    private Map<String, String> processingInstructions;
    
    /**
     * The marshaller used to write the content to a stream.
     */
    private Marshaller marshaller;
    
    /**
     * The unmarshaller used to read the content from a stream.
     */
    private Unmarshaller unmarshaller;
    
    /**
     * The object factory used to convert between an Atom entry and its meta model.
     */
    private ObjectFactory atomObjectFactory;
    
    /**
     * Create an Atom Entry Representation with no underlying Resource.
     */
    public AtomEntryRepresentation() {
        // With no resource, every method that goes through getResourceOrFail fails until a
        // resource is supplied.
        this(null);
    }

    /**
     * Create an Atom Entry Representation with an underlying Resource
     * @param resource
     */
    public AtomEntryRepresentation(final RESOURCE resource) {
        super(resource);

        this.setMediaType(MediaType.ATOM);
        // Both the general Atom type and the entry-specific type are registered for this
        // representation.
        this.addMediaType(MediaType.ATOM_ENTRY);
        
        marshaller = AtomEntry.getMarshaller();
        unmarshaller = AtomEntry.getUnmarshaller();
        processingInstructions = new HashMap<String, String>();
        atomObjectFactory = new ObjectFactory();
    }
    
    /**
     * Sets an xml-stylesheet processing instruction for this entry.
     * 
     * @param attributes the attributes of the <code>xml-stylesheet</code> processing instruction.
     */
    public void setXmlStylesheet(final String attributes) {
        // The map is keyed by instruction name, so a second call replaces the earlier attributes
        // rather than adding a second stylesheet. The map is written before the root element on
        // marshal.
        this.processingInstructions.put(XML_STYLESHEET_PROC_INST, attributes);
    }

    @Override
    public void from(final Reader reader) throws IOException {
        if (reader == null) {
            throw new NullPointerException("reader");
        }
        
        // Unmarshall this Atom stream
        final Object object = AtomJAXBUtils.unmarshal(unmarshaller, reader);
        
        // Anything that unmarshals to something other than an entry, such as a feed, is rejected.
        if (object instanceof AtomEntry) {
            final AtomEntry entry = (AtomEntry)object;
            setEntry(entry);
        }
        else {
            throw new RestException(L10nRest.general("unmarshalled entity is not a valid Atom entry"));
        }
    }
        
    /**
     * Given an IO Entry, this will set it on this representation
     * @param entry the entry to set on this
     * @throws IOException
     */
    public void setEntry(final AtomEntry entry) throws IOException {
        // Create meta map
        final DocumentMetadata meta = new DocumentMetadata();
        // The new metadata is attached to the resource before it is filled. If a later step
        // throws, the resource keeps this partially copied metadata and its previous metadata is
        // gone.
        getResourceOrFail().setMeta(meta);

        // Copy over the Atom object
        meta.setXmlBase(entry.getBase());
        meta.setId(entry.getId());
        meta.setPublished(entry.getPublishedAsTime());
        meta.setSummary(AtomRepresentationUtils.atomTextToTextBean(entry.getSummary()));
        meta.setTitle(AtomRepresentationUtils.atomTextToTextBean(entry.getTitle()));
        meta.setUpdated(entry.getUpdatedAsTime());
        
        // Links
        final List<AtomLink> links = entry.getLink();
        if (links != null) {
            for (AtomLink link : links) {
                meta.addLink(AtomRepresentationUtils.atomLinkToLinkBean(link));
            }
        }
        
        // Categories
        final List<AtomCategory> categories = entry.getCategory();
        if(categories != null) {
            for(AtomCategory category : categories) {
                meta.addCategory(AtomRepresentationUtils.atomCategoryToCategoryBean(category));
            }
        }
        
        // Author -> Owner
        final List<AtomPerson> authors = entry.getAuthor();
        if (authors != null && authors.size() > 0) {
            // Only the first author's name survives as owner; any further authors are dropped.
            // getEntry writes the owner back as a single author.
            meta.setOwner(authors.get(0).getName());
        }

        // Content
        setContentToMetadata(meta, entry.getContent());
    }
    
    private void setContentToMetadata(final DocumentMetadata meta, final AtomContent content) throws IOException {
        if (content == null) {
            return;
        }
    
        final String type = content.getType();
        final String value = content.getValue();
        
        // Content with no type attribute is dropped silently and sets no content on the metadata.
        if(type == null) {
            return;
        }
        
        // These three type values are Atom's inline text kinds and become a TextBean. Any other
        // type is parsed as a media type naming another representation of the same resource.
        if (type.equals("xhtml") || type.equals("html") || type.equals("text")) {
            // If it is inlined text content then set the "inlined_text" content type
            // Create a TextBean
            final TextBean bean = new TextBean();
            bean.setLang(content.getLang());
            bean.setType(type);
            bean.setText(value);
            meta.setContent(bean);
        }
        else {
            // This is not inlined text content so try to create and populate a representation
            final Representation<?> representation = getResourceOrFail().getRepresentation(MediaType.valueOf(type));
            if (representation != null) {
                Charset charset = representation instanceof CharDataRepresentation ? ((CharDataRepresentation<?>)representation).getInputCharset() : null;
                // The text is re-encoded using the target representation's input charset when it
                // has one, otherwise DEFAULT_CHARSET, so that representation decodes it with the
                // charset it expects.
                representation.from(new ByteArrayInputStream(value.getBytes(charset != null ? charset : DEFAULT_CHARSET)));
            }
            else {
                // A content type the resource has no representation for fails the whole read.
                throw new RestException(new L10nRest("AtomDocumentRepresentation.representationDoesntExist").arg(type));
            }
        }
    }

    @Override
    public void to(final Writer writer) throws IOException {
        if (writer == null) {
            throw new NullPointerException("writer");
        }

        // Serializing only the DATA fragment is refused because an Atom entry has no form for bare
        // data.
        if (Fragment.DATA == getFragments()) {
            throw new RestException(new L10nRest("AtomDocumentRepresentation.dataNotSerialized"));
        }

        final JAXBElement<AtomEntry> entry = getEntry();
                
        // Pretty Print the XML if required
        JAXBUtils.setXmlFormattingOptions(marshaller, getXmlFormattingOptions());
        AtomJAXBUtils.marshal(marshaller, entry, processingInstructions, writer, getOutputCharset());
    }
    
    /**
     * Used to convert from a Meta Resource to a JAXB object 
     * 
     * @return
     */
    public JAXBElement<AtomEntry> getEntry() {
        // Metadata must already be set on the resource; getMetaOrFail is used so that a missing
        // value is not silently turned into an empty entry.
        final DocumentMetadata meta = getResourceOrFail().getMetaOrFail();
        final AtomEntry entry = new AtomEntry();
        entry.setBase(meta.getXmlBase());
        entry.setId(meta.getId());
        entry.setPublished(meta.getPublished());
        entry.setSummary(AtomRepresentationUtils.textBeanToAtomText(meta.getSummary()));
        entry.setTitle(AtomRepresentationUtils.textBeanToAtomText(meta.getTitle()));
        entry.setUpdated(meta.getUpdated());
        
        final LinkBean[] links = meta.getLinks();
        if (links != null) {
            final List<AtomLink> atomLinks = entry.getLink();
            for (LinkBean link : links) {
                atomLinks.add(AtomRepresentationUtils.linkBeanToAtomLink(link));
            }
        }

        final CategoryBean[] categories = meta.getCategories();
        if(categories != null) {
            final List<AtomCategory> atomCategories = entry.getCategory();
            for (CategoryBean category : categories) {
                atomCategories.add(AtomRepresentationUtils.categoryBeanToAtomCategory(category));
            }
        }

        final String owner = meta.getOwner();
        if(owner != null) {
            final AtomPerson author = new AtomPerson();
            author.setName(owner);
            entry.getAuthor().add(author);
        }

        setContentToAtomEntry(meta, entry);

        return atomObjectFactory.createEntry(entry);
    }
    
    private void setContentToAtomEntry(final DocumentMetadata meta, final AtomEntry entry) {
        AtomContent atomContent = null;

        // Content is emitted only when the fragments are ALL or unset. Any other fragment setting
        // yields an entry whose content is cleared to null.
        if (Fragment.ALL == getFragments() || getFragments() == null) {
            // Add the inlined text content if it exists or there is a link to it
            if (meta.getTypeOfContent().equals(DocumentMetadata.Content.INLINED_TEXT) && meta.getContentInlinedText() != null) {
                // If we have inlined text then just create an inlined_text object to hold it.
                final TextBean textBean = meta.getContentInlinedText();
                atomContent = new AtomContent();
                atomContent.setValue(textBean.getText());
                atomContent.setType(textBean.getType());
                atomContent.setLang(textBean.getLang());
            }
            else if (meta.getTypeOfContent().equals(DocumentMetadata.Content.LINKED) && meta.getContentLinked() != null) {
                // If we have linked content then just create a linked_text object to hold it.
                final LinkedContentBean linkedContentBean = meta.getContentLinked();
                atomContent = new AtomContent();
                atomContent.setSrc(linkedContentBean.getSrc());
                atomContent.setType(linkedContentBean.getType());
            }
            else if (meta.getTypeOfContent().equals(DocumentMetadata.Content.INLINED_OTHER) && meta.getContentInlinedOther() != null) {
                // If we need to serialize some content we need to get a representation of the
                // type specified and write it to a stream which we expect to be text based.
                final MediaType otherContentMediaType = meta.getContentInlinedOther();
                final Representation<?> representation = getResource().getRepresentation(otherContentMediaType);
                if (representation == null) {
                    throw new RestException(new L10nRest("Representation.noRepresentationForIOContent", otherContentMediaType.toString(), getResource().toString()));
                }
                
                // Set up output stream to dump representation of inlined other to
                String encoding = "UTF-8";
                if (representation instanceof CharDataRepresentation) {
                    // Extract encoding from char data representation and dump to proper output string
                    Charset outputCharset = ((CharDataRepresentation)representation).getOutputCharset();
                    if (outputCharset != null) {
                        // Charset.toString returns the charset's name, which is the form
                        // ByteArrayOutputStream.toString(String) accepts.
                        encoding = outputCharset.toString();
                    }
                }
                ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                
                try {
                    representation.to(outputStream);
                    
                    // Create the Atom inlined other content
                    atomContent = new AtomContent();
                    atomContent.setType(otherContentMediaType.toString());
                    atomContent.setValue(outputStream.toString(encoding));
                }
                catch (IOException e) {
                    // This method declares no IOException, so a serialization failure surfaces as
                    // a RestException with the cause attached.
                    throw new RestException(new L10nRest("Representation.UnableToSerialize"), e);
                }
            }
        }
        entry.setContent(atomContent);
    }

    @Override
    public Marshaller getJaxbMarshaller() {
        return marshaller;
    }

    @Override
    public Object getJaxbObject() {
        return getEntry();
    }

}
