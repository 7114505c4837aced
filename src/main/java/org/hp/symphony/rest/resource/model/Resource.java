/*
 * Base for resources that pair metadata with data and keep a table from media type to
 * representation. Subclasses register representations with addRepresentation, and the first
 * representation that carries a RestContext supplies the resource's context. Lookups first try an
 * exact media type and then scan for a stored type that passes isMoreOrSameSpecific against the
 * request. They usually return a clone of the match, with the resource's context set on the clone.
 */
package org.hp.symphony.rest.resource.model;

import com.hp.symphony.rest.l10n.L10nRest;

import java.util.HashMap;
import java.util.Map;

import org.hp.symphony.rest.RestException;
import org.hp.symphony.rest.mime.MediaType;
import org.hp.symphony.rest.representation.CharDataRepresentation;
import org.hp.symphony.rest.representation.Representation;
import org.hp.symphony.rest.server.RestContext;

public abstract class Resource<META,DATA>
{
    /**
     * One representation is stored under each of its media types, so it can appear several times;
     * HashMap iteration order is not fixed, and this affects which entry the fallback scans reach
     * first.
     */
    private Map<MediaType,Representation<? extends Resource<META,DATA>>> representations =
        new HashMap<MediaType,Representation<? extends Resource<META,DATA>>>();
    private META meta;
    private DATA data;
    /**
     * Copied onto every cloned representation returned by the lookups whenever it is non-null.
     */
    private RestContext restContext;
    
    protected Resource()
    {
    }
    
    public Resource(META meta, DATA data)
    {
        this();
        this.meta = meta;
        this.data = data;
    }

    public final void addRepresentation(Representation<? extends Resource<META,DATA>> representation)
    {
        // Requires the representation to have a resource, but does not check that the resource is
        // this one.
        if (representation.getResource() == null)
            throw new NullPointerException("representation.getResource() == null");

        // Only the first representation that carries a context sets it; later ones do not replace
        // it, although setRestContext can.
        if (restContext == null && representation.getRestContext() != null)
            restContext = representation.getRestContext();

        for (MediaType mediaType : representation.getMediaTypes())
            representations.put(mediaType, representation);
    }

    protected final Representation<? extends Resource<META,DATA>> removeRepresentationFor(MediaType mediaType)
    {
        if (mediaType == null)
            throw new NullPointerException("mediaType");

        // Removes only this one key, so a representation registered under several types stays
        // reachable through the others; returns null when nothing was mapped.
        return representations.remove(mediaType);
    }

    protected final void clearRepresentations()
    {
        representations.clear();
    }
    
    public MediaType[] getRepresentationsMimeTypes()
    {
        // The array holds each registered type once, in no fixed order.
        return representations.keySet().toArray(new MediaType[representations.size()]);
    }
    
    public boolean isRepresentationAvailable(MediaType mediaType)
    {
        // Goes through the cloning lookup, so a clone is built only to test for null; the String
        // overload parses the type with MediaType.valueOf first.
        return getRepresentation(mediaType) != null;
    }
    
    public boolean isRepresentationAvailable(String mediaType)
    {
        return isRepresentationAvailable(MediaType.valueOf(mediaType));
    }
    
    /**
     * Finds most specific representation which is same or less specific than
     * <code>mediaType</code> and if nothing is found <code>null</code> is
     * returned.
     * 
     * @param mediaType media type for which representation is requested
     * @param clone if clones representation
     * @return most specific representation for <code>mediaType</code> or
     *         <code>null</code>
     */
    public Representation<? extends Resource<META,DATA>>
        getRepresentation(MediaType mediaType, boolean clone)
    {
        // A null type gives null instead of throwing.
        if (mediaType == null)
            return null;
        
        Representation<? extends Resource<META,DATA>> rep =
            representations.get(mediaType);
        
        if (rep == null)
        {
            // Finds representation which contains mime type
            // less specific than mediaType
            for (Map.Entry<MediaType,Representation<? extends Resource<META,DATA>>> entry :
                representations.entrySet())
            {
                MediaType storedMediaType = entry.getKey();
                // Takes the first stored type, in map iteration order, for which
                // isMoreOrSameSpecific holds against the requested type; when several match, which
                // one is chosen depends on HashMap order.
                if (storedMediaType.isMoreOrSameSpecific(mediaType))
                {
                    rep = entry.getValue();
                    break;
                }
            }
        }
        
        // Without cloning, the stored instance itself is returned and no context is set on it.
        if (!clone)
            return rep;

        if (rep != null)
        {
            Representation<? extends Resource<META,DATA>> repClone = rep.clone();
            // The context is applied to the clone, not to the stored representation, and only when
            // this resource has one.
            if (restContext != null)
                repClone.setRestContext(restContext);
            return repClone;
        }
        else
        {
            return null;
        }
    }

    public Representation<? extends Resource<META,DATA>> getRepresentation(MediaType mediaType)
    {
        return getRepresentation(mediaType, true);
    }

    public Representation<? extends Resource<META,DATA>> getRepresentation(String mediaType)
    {
        return getRepresentation(MediaType.valueOf(mediaType));
    }

    public Representation<? extends Resource<META,DATA>> getRepresentation(RestContext context)
    {
        // Uses only the context's output media type for the lookup; the clone receives the
        // resource's own stored context.
        return getRepresentation(context.getOutputMediaType());
    }

    /**
     * Finds most specific character data representation which is same or less specific than
     * <code>mediaType</code> and if nothing is found <code>null</code> is
     * returned.
     *
     * @param mediaType media type for which representation is requested
     * @return most specific representation for <code>mediaType</code> or
     *         <code>null</code>
     */
    public CharDataRepresentation<? extends Resource<META,DATA>>
        getCharDataRepresentation(MediaType mediaType)
    {
        if (mediaType == null)
            return null;

        Representation<? extends Resource<META,DATA>> rep =
            representations.get(mediaType); // returned representation

        // An exact hit counts only when it is character data; otherwise it is dropped and the scan
        // runs over the character-data entries alone.
        if (!(rep instanceof CharDataRepresentation))
        {
            rep = null;

            // Finds representation which contains mime type
            // less or same specific than mediaType
            for (Map.Entry<MediaType,Representation<? extends Resource<META,DATA>>> entry :
                representations.entrySet())
            {
                MediaType storedMediaType = entry.getKey();
                if (storedMediaType.isMoreOrSameSpecific(mediaType) &&
                    entry.getValue() instanceof CharDataRepresentation)
                {
                    rep = entry.getValue();
                    break;
                }
            }
        }

        CharDataRepresentation<? extends Resource<META,DATA>> result = null;
        if (rep != null)
        {
            //noinspection unchecked
            result = (CharDataRepresentation<? extends Resource<META,DATA>>)rep.clone();
            // As in getRepresentation, only the clone receives the context.
            if (restContext != null)
                result.setRestContext(restContext);
        }

        return result;
    }

    public META getMeta()
    {
        return meta;
    }

    public META getMetaOrFail()
    {
        // For callers that cannot proceed without metadata; a null value becomes a localized
        // RestException instead of a later NullPointerException.
        if (meta == null)
            throw new RestException(new L10nRest("AtomResource.metaNotSet"));
        return meta;
    }

    public void setMeta(META meta)
    {
        this.meta = meta;
    }

    public DATA getData()
    {
        return data;
    }

    public void setData(DATA data)
    {
        this.data = data;
    }

    public void setRestContext(RestContext restContext)
    {
        this.restContext = restContext;
    }
    
    public RestContext getRestContext()
    {
        return restContext;
    }
}
