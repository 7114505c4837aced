/*
 * Parses category strings into an unmodifiable set of CategoryBean values once, in the
 * constructor, and getCategories returns that same set each time.
 */
package com.hp.symphony.rest.server.listing;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.hp.symphony.rest.resource.meta.model.CategoryBean;
import org.hp.symphony.rest.server.listing.Categories;

public class CategoriesImpl implements Categories {     
    
    private final Set<CategoryBean> categories;
    
    public CategoriesImpl(Collection<String> categoryStrings) {
        Set<CategoryBean> result = new HashSet<CategoryBean>(categoryStrings.size() + 1);
        for (String stringCategory : categoryStrings) {            
            int nsStart = stringCategory.indexOf('{');
            int nsEnd = stringCategory.indexOf('}');            
            String scheme, term;
            // A string missing either brace becomes a bare term with a null scheme. Otherwise the
            // text between the braces is the scheme and the text after '}' is the term, so
            // "{urn:a}blue" gives scheme "urn:a" and term "blue". Any text before '{' is dropped.
            if (nsStart == -1 || nsEnd == -1) {
                scheme = null;
                term = stringCategory;
            } else {
                scheme = stringCategory.substring(nsStart + 1, nsEnd);
                term = stringCategory.substring(nsEnd + 1);
            }
            result.add(new CategoryBean(scheme, term, null));
        }
        categories = Collections.unmodifiableSet(result);
    }
    
    public Set<CategoryBean> getCategories() {
        return categories;
    }
    
    
    
}
