/*
 * Converts between a collection resource and an Atom feed XML document in both directions. from()
 * unmarshals a Reader; when the result is a feed, setFeed() copies its base, id, texts, generator,
 * links, categories, first author and OpenSearch paging values into a new CollectionMetadata. Each
 * feed entry becomes a new DocumentResource, filled through AtomEntryRepresentation.setEntry() and
 * added to the resource, after which the metadata is attached. to() goes the other way: getFeed()
 * rebuilds an AtomFeed from the metadata and from each data item, which must offer an
 * AtomEntryRepresentation for the Atom media type. The result is then marshalled along with any
 * stylesheet processing instruction.
 */
package org.hp.symphony.rest.representation.atom.synd;

import com.hp.symphony.rest.l10n.L10n;
import com.hp.symphony.rest.l10n.L10nRest;
import com.hp.symphony.rest.representation.atom.synd.AtomRepresentationUtils;
import com.hp.symphony.rest.server.representation.JaxbRepresentation;
import com.hp.symphony.rest.util.JAXBUtils;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;

import org.hp.symphony.rest.RestException;
import org.hp.symphony.rest.mime.MediaType;
import org.hp.symphony.rest.model.atom.AtomCategory;
import org.hp.symphony.rest.model.atom.AtomEntry;
import org.hp.symphony.rest.model.atom.AtomFeed;
import org.hp.symphony.rest.model.atom.AtomJAXBUtils;
import org.hp.symphony.rest.model.atom.AtomLink;
import org.hp.symphony.rest.model.atom.AtomPerson;
import org.hp.symphony.rest.model.atom.ObjectFactory;
import org.hp.symphony.rest.representation.Representation;
import org.hp.symphony.rest.representation.XmlCharDataRepresentation;
import org.hp.symphony.rest.resource.meta.CollectionMetadata;
import org.hp.symphony.rest.resource.meta.model.CategoryBean;
import org.hp.symphony.rest.resource.meta.model.LinkBean;
import org.hp.symphony.rest.resource.model.CollectionResource;
import org.hp.symphony.rest.resource.model.DocumentResource;

public class AtomFeedRepresentation<RESOURCE extends CollectionResource<?>> extends XmlCharDataRepresentation<RESOURCE> implements JaxbRepresentation {

    /**
     * XML start string used by W3C specification for stylesheet declaration.
     */
    private static final String XML_STYLESHEET_PROC_INST = "xml-stylesheet";
    
    /**
     * The processing instructions that will come at the beginning of a feed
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
     * The object factory used to convert between an Atom Feed and its meta model.
     */
    private ObjectFactory atomObjectFactory;
    
    /**
     * Create an Atom Feed Representation with no underlying Resource.
     */
    public AtomFeedRepresentation() {
        // With a null resource, every call that goes through getResourceOrFail(), including from()
        // and to(), needs a resource set first.
        this(null);
    }

    /**
     * Create an Atom Feed Representation with an underlying Resource
     * @param resource
     */
    public AtomFeedRepresentation(final RESOURCE resource) {
        super(resource);
        // Registers both the generic Atom type and the feed-specific type, so either one can
        // select this representation.
        this.setMediaType(MediaType.ATOM);
        this.addMediaType(MediaType.ATOM_FEED);
        
        // Keyed by processing-instruction target, so setting the same instruction again replaces
        // it instead of adding a duplicate.
        this.processingInstructions = new HashMap<String, String>();
        this.marshaller = AtomFeed.getMarshaller();
        this.unmarshaller = AtomFeed.getUnmarshaller();
        atomObjectFactory = new ObjectFactory();
    }
    
    @Override
    public Marshaller getJaxbMarshaller() {
        return marshaller;
    }

    /**
     * Stores the attributes under the xml-stylesheet target; to() passes the map to the
     * marshaller, so the instruction is written ahead of the feed element.
     */
    public void setXmlStylesheet(final String attributes) {
        this.processingInstructions.put(XML_STYLESHEET_PROC_INST, attributes);
    }

    @Override
    public void from(Reader reader) throws IOException {
        if (reader == null) {
            throw new NullPointerException("reader");
        }

        // Unmarshal the Atom feed
        final Object object = AtomJAXBUtils.unmarshal(unmarshaller, reader);
        
        // Any other document type unmarshalled from the stream, such as a single Atom entry, is
        // rejected with a RestException.
        if (object instanceof AtomFeed) {
            final AtomFeed feed = (AtomFeed)object;
            setFeed(feed);
        }
        else {
            throw new RestException(L10nRest.general("unmarshalled entity is not a valid Atom feed"));
        }
    }

    /**
     * Builds a fresh metadata object and attaches it to the resource only after the OpenSearch
     * values and all entries have been processed.
     */
    private void setFeed(final AtomFeed feed) throws IOException {
        // Turn this Atom feed into the collection representation
        final CollectionMetadata meta = new CollectionMetadata();
        
        // Cache the base
        meta.setXmlBase(feed.getBase());

        // Cache the Atom Feed Id
        meta.setId(feed.getId());
        
        // Handle mandatory elements
        meta.setTitle(AtomRepresentationUtils.atomTextToTextBean(feed.getTitle()));
        // The Atom timestamp is stored as a time value, the form getFeed() later passes back to
        // setUpdated().
        meta.setUpdated(feed.getUpdatedAsTime());
        
        // Handle optional elements
        meta.setSubtitle(AtomRepresentationUtils.atomTextToTextBean(feed.getSubtitle()));
        meta.setGenerator(AtomRepresentationUtils.atomGeneratorToGeneratorBean(feed.getGenerator()));
        
        // Links
        final List<AtomLink> links = feed.getLink();
        if (links != null) {
            for (AtomLink link : links) {
                meta.addLink(AtomRepresentationUtils.atomLinkToLinkBean(link));
            }
        }

        final List<AtomCategory> categories = feed.getCategory();
        if (categories != null) {
            for(AtomCategory category : categories) {
                meta.addCategory(AtomRepresentationUtils.atomCategoryToCategoryBean(category));
            }
        }

        // Only the first author's name survives as the owner; any further authors are dropped, so
        // writing the feed back produces at most one author.
        final List<AtomPerson> authors = feed.getAuthor();
        if (authors != null && authors.size() > 0) {
            meta.setOwner(authors.get(0).getName());
        }

        setOpenSearch(meta, feed);
        
        setEntries(meta, feed);

        // Set this new metadata object on the underlying Resource
        getResourceOrFail().setMeta(meta);
    }

    /**
     * A value of -1 means the OpenSearch element was absent, and the metadata field is then left
     * uninitialized. For example, itemsPerPage 25 becomes maxResults 25, while -1 leaves
     * maxResults unset. Set values are narrowed from long to int.
     */
    private void setOpenSearch(final CollectionMetadata meta, final AtomFeed feed) {
        long value;

        // OpenSearch elements (optional)
        value = feed.getItemsPerPage();
        if (value != -1) {
            meta.setMaxResults((int) value);
        }

        value = feed.getStartIndex();
        if (value != -1) {
            meta.setStartIndex((int) value);
        }

        value = feed.getTotalResults();
        if (value != -1) {
            meta.setTotalResults((int) value);
        }
    }

    private void setEntries(final CollectionMetadata meta, final AtomFeed feed) throws IOException {
        // Entries (optional)
        final List<AtomEntry> entries = feed.getEntry();

        // A feed with no entries adds nothing to the resource's data.
        if (entries == null || entries.size() == 0) {
            return;
        }

        // The cast to an Object-typed collection is what allows DocumentResource<Object> instances
        // to be added below.
        final CollectionResource<Object> resource = (CollectionResource<Object>) getResourceOrFail();

        for (AtomEntry entry : entries) {
            // This represents a internal entry in the collection.  So create a representation for it.
            final DocumentResource<Object> documentResource = new DocumentResource<Object>();
            // The entry representation is used only to translate the Atom entry into metadata on
            // documentResource through setEntry().
            final AtomEntryRepresentation<DocumentResource<Object>> representation = new AtomEntryRepresentation<DocumentResource<Object>>(documentResource);
            representation.setEntry(entry);
            
            // Entries are added in feed order, so a read-then-write round trip keeps their order.
            resource.addEntry(documentResource);
        }
    }

    @Override
    public void to(Writer writer) throws IOException {
        if (writer == null) {
            throw new NullPointerException("writer");
        }

        final JAXBElement<AtomFeed> feed = getFeed();
                
        // Pretty Print the XML if required
        JAXBUtils.setXmlFormattingOptions(marshaller, getXmlFormattingOptions());
        AtomJAXBUtils.marshal(marshaller, feed, processingInstructions, writer, getOutputCharset());
    }
    
    /**
     * Used to convert from a Meta Resource to a JAXB object 
     * 
     * @return
     */
    public JAXBElement<AtomFeed> getFeed() {
        // The resource must already carry metadata; a resource with only data cannot be written as
        // a feed.
        final CollectionMetadata meta = getResourceOrFail().getMetaOrFail();
        final AtomFeed feed = new AtomFeed();
            
        // Set the feeds base
        feed.setBase(meta.getXmlBase());
        
        // Set the mandatory items
        feed.setId(meta.getId());
        feed.setTitle(AtomRepresentationUtils.textBeanToAtomText(meta.getTitle()));
        feed.setUpdated(meta.getUpdated());
            
        feed.setSubtitle(AtomRepresentationUtils.textBeanToAtomText(meta.getSubtitle()));
        feed.setGenerator(AtomRepresentationUtils.generatorBeanToAtomGenerator(meta.getGenerator()));

        final LinkBean[] links = meta.getLinks();
        if (links != null) {
            final List<AtomLink> atomLinks = feed.getLink();
            for (LinkBean link : links) {
                atomLinks.add(AtomRepresentationUtils.linkBeanToAtomLink(link));
            }
        }

        final CategoryBean[] categories = meta.getCategories();
        if(categories != null) {
            final List<AtomCategory> atomCategories = feed.getCategory();
            for (CategoryBean category : categories) {
                atomCategories.add(AtomRepresentationUtils.categoryBeanToAtomCategory(category));
            }
        }

        // The owner becomes the single author element, mirroring how setFeed() reads the first
        // author back as the owner.
        final String owner = meta.getOwner();
        if(owner != null) {
            final AtomPerson author = new AtomPerson();
            author.setName(owner);
            feed.getAuthor().add(author);
        }

        // Only paging values the metadata marks as initialized are written, which is the
        // counterpart of the -1 checks in setOpenSearch().
        getOpenSearch(feed);
        
        getEntries(feed);
        
        return atomObjectFactory.createFeed(feed);
    }

    private void getOpenSearch(final AtomFeed feed) {
        final CollectionMetadata meta = getResourceOrFail().getMetaOrFail();
        
        if (meta == null) {
            return;
        }
        
        // OpenSearch elements (optional)
        if (meta.startIndexInitialized()) {
            feed.setStartIndex(meta.getStartIndex());
        }

        if (meta.totalResultsInitialized()) {
            feed.setTotalResults(meta.getTotalResults());
        }

        if (meta.maxResultsInitialized()) {
            feed.setItemsPerPage(meta.getMaxResults());
        }
    }

    private void getEntries(final AtomFeed feed) {
        final CollectionResource<?> resource = getResourceOrFail();

        // A resource with null or empty data produces a feed with no entry elements.
        if (resource.getData() == null || resource.getData().size() == 0) {
            return;
        }

        final List<?> entries = resource.getData();

        for (int i = 0; i < entries.size(); i++) {
            // Gather up all the atom entry and place it in the feed
            final DocumentResource<?> entry = (DocumentResource<?>)entries.get(i);
            // Each data item is cast to DocumentResource and must return an
            // AtomEntryRepresentation for the Atom media type; any other result, including null,
            // stops the whole feed with a RestException naming the entry.
            final Representation<?> repr = entry.getRepresentation(MediaType.ATOM);

            if (!(repr instanceof AtomEntryRepresentation<?>)) {
                L10n localizedMessage = new L10nRest("AtomCollectionRepresentation.entryDoesNotSupportAtom").arg(entry);
                throw new RestException(localizedMessage);
            }
            final AtomEntryRepresentation<?> representation = (AtomEntryRepresentation<?>)repr;
            // Copies this feed's fragment setting to each entry, so entry content follows it: an
            // entry writes content only when the setting is ALL or unset.
            representation.setFragments(getFragments());
            // Unwraps the JAXB element so that the bare AtomEntry can be nested inside the feed
            // rather than written as its own root element.
            final AtomEntry atomEntry = representation.getEntry().getValue();

            feed.getEntry().add(atomEntry);
        }
    }

    @Override
    public Object getJaxbObject() {
        // Builds a new JAXB tree on every call, so the result always reflects the resource's
        // current metadata and entries.
        return getFeed();
    }

}
