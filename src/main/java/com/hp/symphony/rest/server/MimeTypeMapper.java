package com.hp.symphony.rest.server;

import org.hp.symphony.rest.mime.MediaType;

/**
 * Maps the negotiated media type to the one written in the response. The default is the identity.
 */
public class MimeTypeMapper {

    public MediaType map(MediaType mediaType) {
        return mediaType;
    }
}
