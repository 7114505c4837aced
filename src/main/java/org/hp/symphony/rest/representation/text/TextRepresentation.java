/*
 * A plain-text representation whose constructor only sets its media type to TEXT_PLAIN; both
 * conversion directions, writing the resource to a Writer and reading it from a Reader, throw
 * UnsupportedOperationException.
 */
package org.hp.symphony.rest.representation.text;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;

import org.hp.symphony.rest.mime.MediaType;
import org.hp.symphony.rest.representation.CharDataRepresentation;
import org.hp.symphony.rest.resource.model.Resource;

public class TextRepresentation<RESOURCE extends Resource<?, ?>>
    extends CharDataRepresentation<RESOURCE>
{
    public TextRepresentation() {
        super();
        setMediaType(MediaType.TEXT_PLAIN);
    }
    
    @Override
    public void to(Writer writer)
        throws IOException
    {
        throw new UnsupportedOperationException();
    }
    
    @Override
    public void from(Reader reader)
        throws IOException
    {
        throw new UnsupportedOperationException();
    }
    
}
