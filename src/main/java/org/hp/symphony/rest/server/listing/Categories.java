/*
 * Contract that exposes categories as a set of CategoryBean values.
 */
package org.hp.symphony.rest.server.listing;

import java.util.Set;

import org.hp.symphony.rest.resource.meta.model.CategoryBean;

public interface Categories {
	public Set<CategoryBean> getCategories();

}
