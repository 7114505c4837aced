/*
 * Holds the attributes of a link: href, rel, type, hreflang, title and length. It can also rewrite
 * href so that it carries the link's media type. When the addTypeToHref flag is on and a type is
 * known, the flag-taking constructors and setHref pass href through addTypeToHref. That method
 * appends an alt parameter through UriHelper unless the URI already has one. Equality and hashing
 * cover the six string attributes but not the flag.
 */
package org.hp.symphony.rest.resource.meta.model;

import com.hp.symphony.rest.uri.UriHelper;

import org.hp.symphony.rest.mime.MediaType;

public class LinkBean
{
    private String href;
    private String rel;
    private String type;
    private String hreflang;
    private String title;
    private String length;
    /**
     * Read only by addTypeToHref, so it decides whether the constructors and setHref rewrite href.
     */
    private boolean addTypeToHref;
    
    @SuppressWarnings("unused")
    public LinkBean()
    {
    }
    
    public LinkBean(String rel, String type, String href)
    {
        this(rel, type, href, false);
    }
    
    @SuppressWarnings("Contract")
    public LinkBean(String rel, String type, String href, boolean addTypeToHref)
    {
        // All four fields are assigned before addTypeToHref runs, because the rewrite reads href,
        // type and the flag together.
        this();
        
        this.rel = rel;
        this.type = type;
        this.href = href;
        this.addTypeToHref = addTypeToHref;
        
        addTypeToHref();
    }
    
    public LinkBean(String rel, String type, String href,
                    String hreflang, String title, String length)
    {
        this(rel, type, href, hreflang, title, length, false);
    }
    
    public LinkBean(String rel, String type, String href,
                    String hreflang, String title, String length,
                    boolean addTypeToHref)
    {
        // The delegated constructor has already rewritten href at this point; the rewrite does not
        // depend on hreflang, title or length, so assigning them afterwards is enough.
        this(rel, type, href, addTypeToHref);
        this.hreflang = hreflang;
        this.title = title;
        this.length = length;
    }
    
    /**
     * Copies href exactly as stored, so an href that was already rewritten is not rewritten again.
     */
    public LinkBean(LinkBean link)
    {
        href = link.href;
        rel = link.rel;
        type = link.type;
        hreflang = link.hreflang;
        title = link.title;
        length = link.length;
        addTypeToHref = link.addTypeToHref;
    }

    public String getHref()
    {
        return href;
    }

    public void setHref(String href)
    {
        this.href = href;
        // Only setHref re-applies the rewrite; setType and setAddTypeToHref do not, so changing
        // them later affects href only at the next setHref call.
        addTypeToHref();
    }

    public String getRel()
    {
        return rel;
    }

    public void setRel(String rel)
    {
        this.rel = rel;
    }

    public String getType()
    {
        return type;
    }

    public void setType(String type)
    {
        this.type = type;
    }

    public String getHreflang()
    {
        return hreflang;
    }

    public void setHreflang(String hreflang)
    {
        this.hreflang = hreflang;
    }

    public String getTitle()
    {
        return title;
    }

    public void setTitle(String title)
    {
        this.title = title;
    }

    public String getLength()
    {
        return length;
    }

    public void setLength(String length)
    {
        this.length = length;
    }

    /**
     * Compares the six string attributes null-safely, field by field, and ignores addTypeToHref,
     * so two links that differ only in the flag are equal; hashCode uses the same six fields,
     * which keeps the two methods consistent.
     */
    @SuppressWarnings("SimplifiableIfStatement")
    @Override
    public boolean equals(Object o)
    {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;
        
        LinkBean linkBean = (LinkBean)o;
        
        if (href != null ? !href.equals(linkBean.href) : linkBean.href != null)
            return false;
        if (hreflang != null ?
            !hreflang.equals(linkBean.hreflang) :
            linkBean.hreflang != null)
            return false;
        if (length != null ?
            !length.equals(linkBean.length) :
            linkBean.length != null)
            return false;
        if (rel != null ? !rel.equals(linkBean.rel) : linkBean.rel != null)
            return false;
        if (title != null ? !title.equals(linkBean.title) : linkBean.title != null)
            return false;
        if (type != null ? !type.equals(linkBean.type) : linkBean.type != null)
            return false;
        
        return true;
    }

    @Override
    public int hashCode()
    {
        // Standard 31-multiplier fold over the same fields as equals, with null counting as 0; a
        // link with every field null hashes to 0.
        int result = href != null ? href.hashCode() : 0;
        result = 31 * result + (rel != null ? rel.hashCode() : 0);
        result = 31 * result + (type != null ? type.hashCode() : 0);
        result = 31 * result + (hreflang != null ? hreflang.hashCode() : 0);
        result = 31 * result + (title != null ? title.hashCode() : 0);
        result = 31 * result + (length != null ? length.hashCode() : 0);
        return result;
    }
    
    public boolean isAddTypeToHref()
    {
        return addTypeToHref;
    }
    
    public void setAddTypeToHref(boolean addTypeToHref)
    {
        this.addTypeToHref = addTypeToHref;
    }
    
    private void addTypeToHref()
    {
        // Does nothing when the flag is off or type is null; when both are set, href must be
        // non-null because uriContainsType calls indexOf on it, and type must be a string
        // MediaType.valueOf can parse.
        if (isAddTypeToHref()) {
            if (type != null && !uriContainsType(href)) {
                href = UriHelper.appendAltToPath(href, MediaType.valueOf(type));
            }
        }
    }
    
    private boolean uriContainsType(String uri)
    {
        // Plain substring test: "/feed?alt=json" and "/feed?x=1&alt=json" both count as already
        // carrying a type, while "/feed?x=1" does not and gets the alt parameter appended.
        return uri.indexOf("?alt=") != -1 || uri.indexOf("&alt=") != -1;
    }
}
