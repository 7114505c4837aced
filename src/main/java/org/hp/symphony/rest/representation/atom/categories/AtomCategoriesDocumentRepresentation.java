/*
 * Serializes a categories document resource as an Atom categories XML document; reading one in is
 * not supported. to() asks getCategoriesDocument() for a JAXB element built from the resource's
 * Categories data, applies the XML formatting options to the shared marshaller and writes the
 * element in the output charset. getJaxbObject() hands out the same kind of freshly built element,
 * so callers always see the resource's current categories.
 */
package org.hp.symphony.rest.representation.atom.categories;

import com.hp.symphony.rest.representation.atom.synd.AtomRepresentationUtils;
import com.hp.symphony.rest.server.representation.JaxbRepresentation;
import com.hp.symphony.rest.util.JAXBUtils;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.util.List;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.Marshaller;

import org.hp.symphony.rest.mime.MediaType;
import org.hp.symphony.rest.model.app.AppCategories;
import org.hp.symphony.rest.model.app.AppYesNo;
import org.hp.symphony.rest.model.app.ObjectFactory;
import org.hp.symphony.rest.model.atom.AtomCategory;
import org.hp.symphony.rest.model.atom.AtomJAXBUtils;
import org.hp.symphony.rest.representation.XmlCharDataRepresentation;
import org.hp.symphony.rest.resource.meta.model.Categories;
import org.hp.symphony.rest.resource.meta.model.CategoryBean;
import org.hp.symphony.rest.resource.model.CategoriesDocumentResource;

public class AtomCategoriesDocumentRepresentation extends XmlCharDataRepresentation<CategoriesDocumentResource> implements JaxbRepresentation {
    
    /**
     * Obtained once per instance and reused by every to() call; formatting options are applied to
     * it on each call, so it keeps whatever settings the last call set.
     */
    private Marshaller marshaller;
    
    ObjectFactory objectFactory;
    
    /**
     * Create an Atom Categories Document Representation with no underlying Resource.
     */
    public AtomCategoriesDocumentRepresentation() {
        setMediaType(MediaType.ATOM_CATEGORIES_DOCUMENT);
        // Without a resource, getCategoriesDocument() and therefore to() cannot succeed, because
        // both go through getResourceOrFail().
        this.marshaller = AppCategories.getMarshaller();
        objectFactory = new ObjectFactory();
    }

    /**
     * Create an Atom Categories Document Representation with an underlying Resource
     * @param categoriesResource
     */
    public AtomCategoriesDocumentRepresentation(final CategoriesDocumentResource categoriesResource) {
        super(categoriesResource);
        setMediaType(MediaType.ATOM_CATEGORIES_DOCUMENT);
        this.marshaller = AppCategories.getMarshaller();
        objectFactory = new ObjectFactory();
    }

    @Override
    public void from(final Reader reader) throws IOException {
        // This representation is write-only, so any attempt to parse a categories document into it
        // throws.
        throw new UnsupportedOperationException();
    }

    @Override
    public void to(final Writer writer) throws IOException {
        final JAXBElement<AppCategories> appCategories = getCategoriesDocument();
        
        // Pretty Print the XML if required
        JAXBUtils.setXmlFormattingOptions(marshaller, getXmlFormattingOptions());
        // No processing instructions are passed, so no stylesheet instruction is written before
        // the root element.
        AtomJAXBUtils.marshal(marshaller, appCategories, null, writer, getOutputCharset());
    }
    
    /**
     * Used to convert from a Meta Resource to a JAXB object 
     * 
     * @return
     */
    public JAXBElement<AppCategories> getCategoriesDocument(){
        // Get the list of categories contained in this category document
        final AppCategories appCategories = new AppCategories();
        // Categories are added to the list that appCategories itself returns, which is how they
        // end up in the output document.
        List<AtomCategory> categoryList = appCategories.getCategory();
        
        // convert the Resource's Categories to Atom Categories
        final Categories cats = getResourceOrFail().getData();
        final List<CategoryBean> categories = cats.getCategories();
        
        // Categories are copied in the resource's order, so the output lists them in that same
        // order.
        for(CategoryBean cat : categories) {
            categoryList.add(AtomRepresentationUtils.categoryBeanToAtomCategory(cat));
        }
        
        // Set the scheme and fixed attributes
        final String catsScheme = cats.getScheme();
        final boolean fixed = cats.isFixed();
        
        // A null scheme leaves the attribute unset, so it is omitted from the XML.
        if (catsScheme != null) {
            appCategories.setScheme(catsScheme);
        }
        
        // Only a true flag is written as YES; false leaves the attribute unset rather than writing
        // NO.
        if (fixed) {
            appCategories.setFixed(AppYesNo.YES);
        }
        
        // Wraps the bean in the categories root element that the marshaller needs to write it.
        return objectFactory.createCategories(appCategories);
    }

    @Override
    public Marshaller getJaxbMarshaller() {
        return marshaller;
    }

    @Override
    public Object getJaxbObject() {
        return getCategoriesDocument();
    }

}
