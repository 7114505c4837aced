/*
 * Holds common metadata for a resource: title, categories, links, id, owner, name, xml:base, and
 * update and expiration times. Categories and links are kept in insertion-ordered sets, and a map
 * from link rel to the links with that rel serves the rel lookups. That map is rebuilt lazily:
 * each method here that changes the link set sets linksIndexIsDirty, and getLinkByRel and
 * getEditUrl rebuild the map from the current set before reading it. Times use -1 for unset.
 */
package org.hp.symphony.rest.resource.meta;

import com.hp.symphony.rest.uri.UriHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.hp.symphony.rest.resource.meta.model.CategoryBean;
import org.hp.symphony.rest.resource.meta.model.LinkBean;
import org.hp.symphony.rest.resource.meta.model.TextBean;

/**
 *
 * Metadata for the resource
 */
public class ResourceMetadata
{
    private TextBean  title;
    /**
     * Insertion order is kept, so getCategories and getLinks return elements in the order they
     * were added, and elements equal by equals are stored once.
     */
    private Set<CategoryBean>   categories;
    private Set<LinkBean>    links;
    
    private String        id;
    private long      updated = -1;
    private long      expiration = -1;
    private String        owner;
    private String        xmlBase;
    
    /**
     * Keyed by rel, with each list in the order of the array it was built from; it is read only
     * after refreshLinksIndex with force false has brought it up to date.
     */
    protected HashMap<String, List<LinkBean>> linksIndex;
    private String name;
    /**
     * True whenever links may differ from linksIndex; it starts true so the first lookup builds
     * the index.
     */
    private boolean linksIndexIsDirty;
    
    public ResourceMetadata()
    {
        categories = new LinkedHashSet<CategoryBean>();
        links = new LinkedHashSet<LinkBean>();
        linksIndex = new LinkedHashMap<String, List<LinkBean>>();
        linksIndexIsDirty = true;
    }

    public ResourceMetadata(ResourceMetadata bean)
    {
        this();

        this.title = bean.title;
        this.categories = new LinkedHashSet<CategoryBean>(bean.categories);
        this.links = new LinkedHashSet<LinkBean>(bean.links);
        
        // The copied map shares its list objects with the source, but linksIndexIsDirty is set
        // below, so the first lookup here rebuilds the map from the copied set.
        this.linksIndex = new LinkedHashMap<String, List<LinkBean>>(bean.linksIndex);
        this.owner = bean.owner;
        this.xmlBase = bean.xmlBase;
        this.updated = bean.updated;
        this.id = bean.id;
        this.name = bean.name;
        this.expiration = bean.expiration;
        linksIndexIsDirty = true;
    }
    
    public ResourceMetadata( TextBean title, CategoryBean[] categories, LinkBean[] links, String owner, String id, String name, long updated )
    {
        this();

        this.title = title;
        if( categories != null ) {
            this.categories = new LinkedHashSet<CategoryBean>(Arrays.asList(categories));
        } else {
            this.categories = new LinkedHashSet<CategoryBean>();
        }
        if( links != null ) {
            this.links = new LinkedHashSet<LinkBean>(Arrays.asList(links));
            // Builds the index right away, but the dirty flag is still set at the end, so the
            // first lookup rebuilds it from the set anyway.
            refreshLinksIndex( links );
        } else {
            this.links = new LinkedHashSet<LinkBean>();
        }
        
        this.owner = owner;
        this.id = id;
        this.name = name;
        this.updated = updated;
        
        linksIndexIsDirty = true;
    }

    /**
     * Forces a rebuild from the given array, which need not match the link set; lookups use that
     * index until a link change sets the dirty flag.
     */
    public void refreshLinksIndex( LinkBean[] links )
    {
        refreshLinksIndex(links, true);
    }

    private void refreshLinksIndex( LinkBean[] links, boolean force )
    {
        // With force false, the rebuild is skipped while the index is current, so repeated lookups
        // avoid re-scanning the links.
        if( !force ) {
            if( linksIndexIsDirty == false ) {
                return;
            }
        }
        linksIndexIsDirty = false;
        linksIndex.clear();

        if( links != null && links.length > 0 ) {

            List<LinkBean> list;
            for (int i = 0; i < links.length; i++) {
                // Groups links by getRel; for example, links with rels self, edit, self give
                // {self=[first, third], edit=[second]}.
                if( (list = linksIndex.get( links[ i ].getRel() )) == null ) {
                    list = new ArrayList<LinkBean>();
                    linksIndex.put(links[ i ].getRel(), list);
                }
                list.add( links[ i ] );
            }
        }
    }

    public void setId(String id) {
        this.id = id;
    }
    
    public String getId() {
        return id;
    }

    public Date getUpdatedOnDate() {
        return updated == -1 ? null : new Date(updated);
    }
    
    public void setUpdatedOnDate(Date updatedOnDate) {
        if (updatedOnDate != null) {
            this.updated = updatedOnDate.getTime();
        }
        else {
            this.updated = -1;
        }
    }
    
    public void setUpdated(long updated) {
        this.updated = updated;
    }
    
    public long getUpdated() {
        return updated;
    }

    public CategoryBean[] getCategories() {
        return categories.toArray(new CategoryBean[categories.size()]);
    }

    /**
     * Returns only categories with a non-null scheme equal to the argument, in set order; an empty
     * array means no match.
     */
    public CategoryBean[] getCategoriesByScheme(String scheme) {
        ArrayList<CategoryBean> result = new ArrayList<CategoryBean>();
        Iterator<CategoryBean> it = categories.iterator();
        while(it.hasNext()) {
            CategoryBean categoryBean = it.next();
            if(categoryBean.getScheme() != null) {
                if(scheme.equals(categoryBean.getScheme())) {
                    result.add(categoryBean);
                }
            }
        }
        return result.toArray(new CategoryBean[result.size()]);
    }

    /**
     * Returns the live set, so changes made through it affect this metadata directly.
     */
    public Set<CategoryBean> getCategoriesAsSet() {
        return categories;
    }

    public void setCategoriesAsSet(Set<CategoryBean> categories) {
        this.categories = categories;
    }

    public void setCategories(CategoryBean[] categories) {
        this.categories = new LinkedHashSet<CategoryBean>(Arrays.asList(categories));
    }

    public void addCategory(CategoryBean category) {
        this.categories.add(category);
    }

    /**
     * Also the live set; edits made directly to it leave linksIndexIsDirty unchanged, unlike
     * addLink, removeLink, clearLinks and the link setters.
     */
    public Set<LinkBean> getLinksAsSet() {
        return links;
    }

    public void setLinksAsSet(Set<LinkBean> links) {
        this.links = links;
        linksIndexIsDirty = true;
    }

    public LinkBean[] getLinks() {
        return links.toArray( new LinkBean[links.size()] );
    }
    
    public int getLinksCount() {
        // links can be null only after setLinksAsSet(null); that case counts as 0.
        if( links != null ) {
            return links.size();
        }
        return 0;
    }
    
    public void setLinks(LinkBean[] links) {
        this.links = new LinkedHashSet<LinkBean>(Arrays.asList(links));
        linksIndexIsDirty = true;            
    }

    public void addLink( LinkBean link ) {
        this.links.add(link);
        linksIndexIsDirty = true;            
    }
    
    public void removeLink( LinkBean link ) {
        this.links.remove(link);
        linksIndexIsDirty = true;            
    }

    public void clearLinks() {
        this.links.clear();
        linksIndexIsDirty = true;            
    }
    
    /**
     * Returns the href of the first alternate link whose type equals mime, or null.
     */
    public String getRepresentationLink( String mime )
    {
        LinkBean link = getLink( "alternate", mime );

        if( link != null ) {
            return link.getHref();
        }
        return null;
    }
    
    
    public void removeCategory(CategoryBean category) {
        this.categories.remove(category);
    }

    public void removeCategories(CategoryBean[] cats) {
        for (int i = 0; i < cats.length; i++) {
            this.categories.remove(cats[i]);
            
        }
    }

    public String getOwner() {
        return owner;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }
    
    public TextBean  getTitle() {
        return title;
    }
    
    public void setTitle( TextBean  title) {
        this.title = title;
    }
    
    public void setTitle( String  title) {
        setTitle(new TextBean(title));
    }

    // TODO: edit url should be determined not in a quick hack way like it is below
    public String getEditUrl()
    {
        refreshLinksIndex(links.toArray(new LinkBean[links.size()]), false);

        // Uses the first link with rel edit in set order.
        List<LinkBean> list = linksIndex.get( "edit" );
        if( list != null && list.size() > 0 ) {
            return list.get(0).getHref();
        }
        return null;
    }

    public LinkBean[] getLinkByRel( String rel )
    {
        refreshLinksIndex(links.toArray(new LinkBean[links.size()]), false);

    	List<LinkBean> result = linksIndex.get( rel );
    	return result == null ? null : result.toArray(new LinkBean[result.size()]);
    }
    
    /**
     * Scans the rel's links in order and returns the first whose type equals the argument exactly;
     * type must be non-null because equals is called on it.
     */
    public LinkBean getLink( String rel, String type )
    {
    	// TODO: search efficiently here
    	LinkBean[] linkByRel = getLinkByRel( rel );
    	if( linkByRel != null && linkByRel.length > 0){
    		for (int i = 0; i < linkByRel.length; i++) {
                if( type.equals(linkByRel[ i ].getType()) ) {
                    return linkByRel[ i ];
                }
            }
    	}
    	return null;
    }
    
    public String getSelfUrl()
    {
        // When several self links exist, the first in set order wins.
        LinkBean[] selfLinks = getLinkByRel("self");
        if( selfLinks != null && selfLinks.length > 0 ) {
            return selfLinks[0].getHref();
        }
        return null;

    }

    public String getName()
    {
        // An explicit name takes precedence; otherwise the name is derived from the self link's
        // href by UriHelper.getNameFromPath, and null is returned when there is no self link.
        if( name == null ) {
            String selfUrl = getSelfUrl();
            if( selfUrl != null ) {
                return UriHelper.getNameFromPath(selfUrl);
            }
            return null;
        } else {
            return name;
        }
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getXmlBase()
    {
        return this.xmlBase;
    }

    public void setXmlBase(String xmlBase)
    {
        this.xmlBase = xmlBase;
    }

    /**
     * Every link whose rel is in systemRels is removed first, then each given link is added; for
     * example, systemRels {self, edit} with one new self link leaves one self link and no edit
     * link.
     */
    public void setSystemLinks( LinkBean[] systemLinks, String[] systemRels )
    {
        stripLinksByRel(systemRels);

        if( systemLinks != null && systemLinks.length > 0 ) {
            for (int i = 0; i < systemLinks.length; i++) 
            {
                addLink( systemLinks[ i ] );
            }
        }
    }

    public void stripLinksByRel( String[] rels )
    {
        if( rels != null && rels.length > 0 )
        {
            for (int i = 0; i < rels.length; i++) {
                // getLinkByRel returns a fresh array, so removing links while looping over it does
                // not disturb the loop; each removal marks the index dirty, and the next rel's
                // lookup rebuilds it.
                LinkBean[] linkByRel = getLinkByRel( rels[ i ] );
                if( linkByRel != null ) {
                    for (int j = 0; j < linkByRel.length; j++) {
                        // remove by reference is ok
                        removeLink( linkByRel[ j ] );
                    }
                }
            }
        }
    }

    public long getExpiration()
    {
        return expiration;
    }

    public void setExpiration( long expiration )
    {
        this.expiration = expiration;
    }

    public Date getExpirationDate() {
        // Uses the same -1 convention as updated: setExpirationDate(null) stores -1, and this then
        // returns null.
        return expiration == -1 ? null : new Date( expiration );
    }
    
    public void setExpirationDate( Date expirationDate ) {
        if (expirationDate != null) {
            this.expiration = expirationDate.getTime();
        }
        else {
            this.expiration = -1;
        }
    }

}
