/*
 * Holds one category's scheme, term and label. equals and hashCode look only at scheme and term,
 * so two beans that differ only by label are equal and collapse to one entry in a set.
 */
package org.hp.symphony.rest.resource.meta.model;

/**
 * An Atom category: term, optional scheme and label. Equality is on scheme and term only.
 */
public class CategoryBean
{
    private String scheme;
    private String term;
    private String label;

    public CategoryBean(String scheme, String term, String label)
    {
        this.scheme = scheme;
        this.term = term;
        this.label = label;
    }

    public String getScheme()
    {
        return scheme;
    }

    public String getTerm()
    {
        return term;
    }

    public String getLabel()
    {
        return label;
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;

        CategoryBean other = (CategoryBean)o;
        // A null-safe comparison in which two null schemes, or two null terms, count as equal; the
        // label plays no part.
        return (scheme != null ? scheme.equals(other.scheme) : other.scheme == null)
            && (term != null ? term.equals(other.term) : other.term == null);
    }

    @Override
    public int hashCode()
    {
        int result = scheme != null ? scheme.hashCode() : 0;
        // Combines the same two fields that equals compares, with a null field counting as 0, so
        // equal beans always hash alike.
        return 31 * result + (term != null ? term.hashCode() : 0);
    }

    @Override
    public String toString()
    {
        // Without a scheme only the term is printed; otherwise scheme s and term t print as {s}t.
        return scheme == null ? term : "{" + scheme + "}" + term;
    }
}
