/*
 * Adds to resource metadata a summary, a published time and a content description of one of three
 * kinds, tracked by typeOfContent. Each content setter that accepts its value also switches
 * typeOfContent, so the last accepted setter decides the kind. Values stored by earlier setters
 * stay in their fields. The published time uses -1 for unset, which the Date accessors map to and
 * from null.
 */
package org.hp.symphony.rest.resource.meta;

import java.util.Date;

import org.hp.symphony.rest.mime.MediaType;
import org.hp.symphony.rest.resource.meta.model.CategoryBean;
import org.hp.symphony.rest.resource.meta.model.LinkBean;
import org.hp.symphony.rest.resource.meta.model.LinkedContentBean;
import org.hp.symphony.rest.resource.meta.model.TextBean;

public class DocumentMetadata extends ResourceMetadata
{
    /**
     * Content kinds: inline text held as a TextBean, inline content of another media type, or
     * content referenced by a link.
     */
    public enum Content {
        INLINED_TEXT,
        INLINED_OTHER,
        LINKED
    }
    
    /**
     * New instances report INLINED_OTHER until a content setter or the full constructor changes
     * it.
     */
    private Content typeOfContent = Content.INLINED_OTHER;
    
    private TextBean      contentInlinedText;
    private MediaType     contentInlinedOther;
    
    private LinkedContentBean contentLinked;
    private MediaType     contentLinkedOther;
    
    private TextBean summary;
    
    private long published = -1;
    
    public DocumentMetadata()
    {
        
    }
    
    /**
     * A field-by-field copy that shares the same TextBean, MediaType and LinkedContentBean objects
     * with the source; the superclass copy gives fresh category and link sets.
     */
    public DocumentMetadata(DocumentMetadata bean)
    {
        super(bean);
        
        this.summary = bean.summary;
        this.contentInlinedText = bean.contentInlinedText;
        this.contentInlinedOther = bean.contentInlinedOther;
        this.contentLinked = bean.contentLinked;
        this.contentLinkedOther = bean.contentLinkedOther;
        this.published = bean.published;
        
        this.typeOfContent = bean.typeOfContent;
    }
    
    public DocumentMetadata( TextBean  title, String id, long updated)
    {
        super( title, null , null, null, id, null, updated );
    }
    
    public DocumentMetadata( String  title, String id, long updated)
    {
        super( new TextBean(title), null , null, null, id, null, updated );
    }
    
    public DocumentMetadata( TextBean title, TextBean summary, TextBean content, CategoryBean[] categories, LinkBean[] links, String owner, String id, String selfName, long updated, long published)
    {
        super(title, categories, links, owner, id, selfName, updated);
        this.summary = summary;
        
        this.published = published;
        
        this.contentInlinedText = content;
        // Set to INLINED_TEXT even when content is null, unlike setContentInlinedText, which
        // ignores null.
        this.typeOfContent = Content.INLINED_TEXT;
    }

    public TextBean  getContent()
    {
        return contentInlinedText;
    }
    
    public void setContent( TextBean  content )
    {
        setContentInlinedText( content );
    }

    
    public Date getPublishedOnDate() {
        // For example, setPublishedOnDate(null) stores -1, and this then returns null.
        return published == -1 ? null : new Date(published);
    }
    
    public void setPublishedOnDate(Date publishedOnDate) {
        if (publishedOnDate != null) {
            this.published = publishedOnDate.getTime();
        }
        else {
            this.published = -1;
        }
    }
    
    public void setPublished(long published) {
        this.published = published;
    }
    
    public long getPublished() {
        return published;
    }
    
    public TextBean  getSummary()
    {
        return summary;
    }
    
    public void setSummary(TextBean  summary)
    {
        this.summary = summary;
    }
    
    public TextBean  getContentInlinedText()
    {
        return contentInlinedText;
    }
    
    public void setContentInlinedText( TextBean  contentInlinedText )
    {
        // Null is ignored: neither the stored text nor the content kind changes.
        if( contentInlinedText != null ) {
            this.typeOfContent = Content.INLINED_TEXT;
            this.contentInlinedText = contentInlinedText;
        }
    }
    
    public MediaType  getContentInlinedOther()
    {
        return contentInlinedOther;
    }
    
    public void setContentInlinedOther(MediaType  contentInlinedOther)
    {
        if (contentInlinedOther != null) {
            this.typeOfContent = Content.INLINED_OTHER;
            this.contentInlinedOther = contentInlinedOther;
        }
    }
    
    public LinkedContentBean getContentLinked()
    {
        // When a linked media type is set and an alternate link of exactly that type exists, a new
        // LinkedContentBean is built from the type string and that link's href, taking precedence
        // over the stored contentLinked; otherwise the stored bean, possibly null, is returned.
        if( contentLinkedOther != null ) {
            LinkBean contentLink = getLink( "alternate", contentLinkedOther.toString() );
            if( contentLink != null ) {
                return new LinkedContentBean( contentLinkedOther.toString(), contentLink.getHref() );
            }
        }
        return contentLinked;
    }
    
    public void setContentLinked( LinkedContentBean contentLinked )
    {
        if( contentLinked != null ) {
            this.typeOfContent = Content.LINKED;
            this.contentLinked = contentLinked;
        }
    }
    
    public MediaType  getContentLinkedOther()
    {
        return contentLinkedOther;
    }
    
    public void setContentLinkedOther(MediaType  contentLinkedOther)
    {
        // Switches the kind to LINKED without a null check, so passing null still changes
        // typeOfContent.
        this.typeOfContent = Content.LINKED;
        this.contentLinkedOther = contentLinkedOther;
    }
    
    public Content getTypeOfContent(){
        return this.typeOfContent;
    }
    
}
