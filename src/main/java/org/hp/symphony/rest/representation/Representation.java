package org.hp.symphony.rest.representation;

import com.hp.symphony.rest.l10n.L10nRest;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.hp.symphony.rest.RestException;
import org.hp.symphony.rest.mime.MediaType;
import org.hp.symphony.rest.resource.model.Resource;
import org.hp.symphony.rest.server.RestContext;

/**
 * A representation of a resource in one or more media types; the first media type is the primary one.
 */
public abstract class Representation<R extends Resource<?, ?>> implements Cloneable {

    /**
     * The parts of a resource a representation writes: metadata and data, data only or metadata only.
     */
    public static enum Fragment {
        ALL, DATA, META
    }

    private R resource;
    private RestContext restContext;
    private List<MediaType> mediaTypes = new ArrayList<MediaType>();
    private Fragment fragments;

    protected Representation() {
    }

    protected Representation(R resource) {
        this.resource = resource;
    }

    public abstract void to(OutputStream os) throws IOException;

    public abstract void from(InputStream is) throws IOException;

    public R getResource() {
        return resource;
    }

    public R getResourceOrFail() {
        if (resource == null) {
            throw new RestException(new L10nRest("Representation.resourceNotSet"));
        }
        return resource;
    }

    public RestContext getRestContext() {
        return restContext;
    }

    public void setRestContext(RestContext restContext) {
        this.restContext = restContext;
    }

    public MediaType[] getMediaTypes() {
        return mediaTypes.toArray(new MediaType[mediaTypes.size()]);
    }

    protected void setMediaType(MediaType mediaType) {
        mediaTypes.clear();
        mediaTypes.add(mediaType);
    }

    protected void addMediaType(MediaType mediaType) {
        if (!mediaTypes.contains(mediaType)) {
            mediaTypes.add(mediaType);
        }
    }

    /**
     * @return the fragments to write, or null when not specified (treated as {@link Fragment#ALL})
     */
    public Fragment getFragments() {
        return fragments;
    }

    public void setFragments(Fragment fragments) {
        this.fragments = fragments;
    }

    /**
     * A shallow copy sharing the resource, media types and current settings.
     */
    @SuppressWarnings("unchecked")
    @Override
    public Representation<R> clone() {
        try {
            return (Representation<R>) super.clone();
        }
        catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }
}
