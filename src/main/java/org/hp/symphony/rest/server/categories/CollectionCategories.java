/*
 * Contract for a collection that exposes its category documents as a list.
 */
package org.hp.symphony.rest.server.categories;

import java.util.List;

import org.hp.symphony.rest.resource.meta.model.Categories;

public interface CollectionCategories {
	public List<Categories> getCategories();
}
