/*
 * Wraps a categories object as a resource's data with no metadata. Its only representation is an
 * Atom categories document built around this resource.
 */
package org.hp.symphony.rest.resource.model;

import org.hp.symphony.rest.representation.atom.categories.AtomCategoriesDocumentRepresentation;
import org.hp.symphony.rest.resource.meta.model.Categories;

/**
 * Supports:
 * <ul>
 * <li>{@link AtomCategoriesDocumentRepresentation}</li>
 * </ul>
 */
public class CategoriesDocumentResource extends Resource<Object,Categories>
{

    /**
     * Creates a new categories document resource
     */
    public CategoriesDocumentResource(Categories categories)
    {
        // Metadata is null here, so getMetaOrFail on this resource always throws.
        super(null, categories);
        
        addRepresentation(new AtomCategoriesDocumentRepresentation(this));
    }

}
