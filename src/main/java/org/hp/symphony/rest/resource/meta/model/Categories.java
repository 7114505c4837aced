/*
 * Holds the categories of one categories set together with its optional scheme and its fixed flag,
 * which starts as false. The list is never null: the field starts as an empty list, and the
 * setter, which the full constructor also goes through, swaps a null argument for an empty one.
 */
package org.hp.symphony.rest.resource.meta.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A set of categories as in an Atom categories document: the categories, an optional scheme and whether it is fixed.
 */
public class Categories
{
    private List<CategoryBean> categories = new ArrayList<CategoryBean>();
    private String scheme;
    private boolean fixed;

    public Categories()
    {
    }

    public Categories(List<CategoryBean> categories, String scheme, boolean fixed)
    {
        setCategories(categories);
        this.scheme = scheme;
        this.fixed = fixed;
    }

    public List<CategoryBean> getCategories()
    {
        return categories;
    }

    public void setCategories(List<CategoryBean> categories)
    {
        // The given list is kept by reference, not copied, so later changes the caller makes to it
        // show through getCategories.
        this.categories = categories != null ? categories : new ArrayList<CategoryBean>();
    }

    public String getScheme()
    {
        return scheme;
    }

    public void setScheme(String scheme)
    {
        this.scheme = scheme;
    }

    public boolean isFixed()
    {
        return fixed;
    }

    public void setFixed(boolean fixed)
    {
        this.fixed = fixed;
    }
}
