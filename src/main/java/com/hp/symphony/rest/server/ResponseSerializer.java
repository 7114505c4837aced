/*
 * Turns a handler's return value into an HTTP response body by choosing a serializer subclass from
 * the value's runtime type, in a fixed order of checks. Each serializer carries a status, can add
 * headers, can adjust the response media type, and writes the body through either the servlet
 * output stream or the writer. Character serializers write UTF-8 and rewrite the charset parameter
 * to match, while binary ones copy bytes or stream a representation. Framework Response objects,
 * including those wrapped around a Resource, get a nested serializer for their representation,
 * which receives the header, media-type and body calls.
 */
package com.hp.symphony.rest.server;

import com.hp.symphony.rest.server.registry.SearchMethodState;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Writer;
import java.nio.charset.Charset;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.hp.symphony.rest.mime.MediaType;
import org.hp.symphony.rest.representation.CharDataRepresentation;
import org.hp.symphony.rest.representation.Representation;
import org.hp.symphony.rest.resource.model.Resource;
import org.hp.symphony.rest.server.Response;
import org.hp.symphony.rest.server.RestContext;
import org.hp.symphony.rest.server.util.HttpStatusCodes;

abstract class ResponseSerializer {

    private int status;

    /**
     * Order matters: CharDataRepresentation is a Representation too, so it must be tested first to
     * get character output; null always yields the shared 204 serializer whatever status is
     * passed, and any other object falls through to its toString().
     */
    static ResponseSerializer getInstance(int status, Object result, RestContext restContext,
            SearchMethodState searchResult) {

        if (result == null) {
            return NoContentResponseSerializer.INSTANCE;
        }

        if (result instanceof Resource) {
            // A Resource is rendered in the media type the method lookup chose, then wrapped in a
            // Response so it takes the same path as a returned Response.
            Representation<?> representation = ((Resource)result).getRepresentation(searchResult.getResultMediaType());
            return new ResponseInstanceSerializer(new Response(representation), restContext, searchResult);
        }

        if (result instanceof Response) {
            return new ResponseInstanceSerializer((Response)result, restContext, searchResult);
        }

        if (result instanceof CharDataRepresentation) {
            CharDataRepresentation<?> representation = (CharDataRepresentation<?>)result;
            representation.setRestContext(restContext);
            HttpServletRequest request = restContext.getHttpServletRequest();
            // JSONP wrapping happens only when the representation lists a JSON media type and the
            // callback parameter is a dotted identifier path.
            if (isJsonRepresentation(representation) && isCallbackName(request.getParameter("callback")))
                return new JsonCallbackSerializer(status, representation, restContext);
            return new CharDataRepresentationSerializer(status, representation, restContext);
        }

        if (result instanceof Representation) {
            Representation<?> representation = (Representation<?>)result;
            representation.setRestContext(restContext);
            return new BinaryRepresentationSerializer(status, representation, restContext);
        }

        if (result instanceof byte[]) {
            return new ByteArrayResponseSerializer(status, (byte[])result);
        }

        if (result instanceof char[]) {
            return new CharArraySerializer(status, (char[])result);
        }

        return new StringResponseSerializer(status, result.toString());
    }

    /**
     * For example, "jQuery.cb_1" passes, while "a..b", "a.", "1x" and "alert(1)" fail.
     */
    private static boolean isCallbackName(String callback) {
        if (callback == null || callback.length() == 0)
            return false;
        // The -1 limit keeps trailing empty parts, so a trailing dot is caught by the empty-part
        // check.
        for (String part : callback.split("\\.", -1)) {
            if (part.length() == 0 || !Character.isJavaIdentifierStart(part.charAt(0)))
                return false;
            for (int i = 0; i < part.length(); i++) {
                char c = part.charAt(i);
                // Identifier-ignorable characters are rejected even though isJavaIdentifierPart
                // accepts them.
                if (!Character.isJavaIdentifierPart(c) || Character.isIdentifierIgnorable(c))
                    return false;
            }
        }
        return true;
    }

    private static boolean isJsonRepresentation(CharDataRepresentation<?> representation) {
        for (MediaType mimeType : representation.getMediaTypes())
            if (MediaType.JSON_TYPES.contains(mimeType))
                return true;
        return false;
    }

    ResponseSerializer(int status) {
        this.status = status;
    }

    int getStatus() {
        return status;
    }

    /**
     * By default a serializer adds no headers.
     */
    void writeHeaders(HttpServletResponse response) throws IOException {
    };

    MediaType modifyResponseType(MediaType responseMediaType) {
        return responseMediaType;
    }

    abstract void writeBody(HttpServletResponse response) throws IOException;

    private static class NoContentResponseSerializer extends ResponseSerializer {
        static final NoContentResponseSerializer INSTANCE = new NoContentResponseSerializer();

        private NoContentResponseSerializer() {
            // Status is fixed at 204 and no body is written.
            super(HttpStatusCodes.NO_CONTENT);
        }

        @Override
        void writeBody(HttpServletResponse response) {

        }
    }

    private static abstract class BinaryResponseSerializer extends ResponseSerializer {

        BinaryResponseSerializer(int status) {
            super(status);
        }

        @Override
        final void writeBody(HttpServletResponse response) throws IOException {
            writeBodyToStream(response.getOutputStream());
        }

        abstract void writeBodyToStream(OutputStream out) throws IOException;
    }

    private static class ByteArrayResponseSerializer extends BinaryResponseSerializer {

        private final byte[] bytes;

        ByteArrayResponseSerializer(int status, byte[] bytes) {
            super(status);
            this.bytes = bytes;
        }

        @Override
        void writeBodyToStream(OutputStream out) throws IOException {
            out.write(bytes);
        }
    }

    private static class BinaryRepresentationSerializer extends BinaryResponseSerializer {

        private final Representation<?> repr;

        public BinaryRepresentationSerializer(int status, Representation<?> repr, RestContext restContext) {
            super(status);
            this.repr = repr;
            applyFragmentSpecification(restContext.getHttpServletRequest(), this.repr);
        }

        @Override
        void writeBodyToStream(OutputStream out) throws IOException {
            repr.to(out);
        }

        @Override
        MediaType modifyResponseType(MediaType responseMediaType) {
            MediaType mediaType = super.modifyResponseType(responseMediaType);
            return patchWildcardMediaType(mediaType, repr);
        }
    }


    /**
     * Fragments already set on the representation win; otherwise the mere presence of
     * data-fragment or metadata-fragment, even with an empty value, selects DATA or META, and both
     * together select ALL.
     */
    static private void applyFragmentSpecification(HttpServletRequest request, Representation<?> representation) {
        if (representation.getFragments() == null) {
            boolean dataFragment = request.getParameter("data-fragment") != null;
            boolean metaFragment = request.getParameter("metadata-fragment") != null;
            if (dataFragment && metaFragment)
                representation.setFragments(Representation.Fragment.ALL);
            else if (dataFragment)
                representation.setFragments(Representation.Fragment.DATA);
            else if (metaFragment)
                representation.setFragments(Representation.Fragment.META);
        }
    }

    private static abstract class CharacterResponseSerializer extends ResponseSerializer {


        static final Charset OUT_CHARSET = Charset.forName("UTF-8");

        CharacterResponseSerializer(int status) {
            super(status);
        }


        @Override
        final void writeBody(HttpServletResponse response) throws IOException {
            // The writer is flushed afterwards so buffered characters reach the response.
            writeBodyToWriter(response.getWriter());
            response.getWriter().flush();
        }

        @Override
        MediaType modifyResponseType(MediaType responseMediaType) {
            // Drops any charset parameter and appends UTF-8; for example,
            // "text/plain;charset=ISO-8859-1" becomes "text/plain;charset=UTF-8".
            MediaType noCharset = responseMediaType.cleanParameter("charset");

            return MediaType.valueOf(noCharset.toString() + ";charset=UTF-8");
        }

        abstract void writeBodyToWriter(Writer writer) throws IOException;
    }

    private static class CharDataRepresentationSerializer extends CharacterResponseSerializer {

        private final CharDataRepresentation<?> repr;

        CharDataRepresentationSerializer(int status, CharDataRepresentation<?> repr, RestContext restContext) {
            super(status);
            this.repr = repr;
            applyFragmentSpecification(restContext.getHttpServletRequest(), this.repr);
        }

        @Override
        void writeBodyToWriter(Writer writer) throws IOException {
            // The representation is told to encode as UTF-8, matching the charset announced by
            // modifyResponseType.
            repr.setOutputCharset(OUT_CHARSET);
            repr.to(writer);
        }

        @Override
        MediaType modifyResponseType(MediaType responseMediaType) {
            // A wildcard type is resolved first so the UTF-8 charset is appended to a concrete
            // type.
            return super.modifyResponseType(patchWildcardMediaType(responseMediaType, repr));
        }
    }

    private static MediaType patchWildcardMediaType(MediaType mediaType, Representation<?> repr) {
        if (mediaType.isAllMediaRange() || mediaType.isSubtypeRange()) {
            MediaType[] mediaTypes = repr.getMediaTypes();
            if (mediaTypes.length > 0) {
                mediaType = mediaTypes[0];
            }
        }
        return mediaType;
    }

    private static class JsonCallbackSerializer extends CharDataRepresentationSerializer {

        private final HttpServletRequest request;

        JsonCallbackSerializer(int status, CharDataRepresentation<?> repr, RestContext restContext) {
            super(status, repr, restContext);
            request = restContext.getHttpServletRequest();
        }

        @Override
        void writeBodyToWriter(Writer writer) throws IOException {
            // The callback is written as is, already checked by isCallbackName before this
            // serializer was chosen; callback "cb" gives cb({...}).
            writer.write(request.getParameter("callback"));
            writer.write("(");
            super.writeBodyToWriter(writer);
            writer.write(")");
        }

    }

    private static class CharArraySerializer extends CharacterResponseSerializer {

        private final char[] chars;

        CharArraySerializer(int status, char[] chars) {
            super(status);
            this.chars = chars;
        }

        @Override
        void writeBodyToWriter(Writer writer) throws IOException {
            writer.write(chars);
        }
    }

    private static class StringResponseSerializer extends CharacterResponseSerializer {

        private final String string;

        StringResponseSerializer(int status, String charSequence) {
            super(status);
            string = charSequence;
        }

        @Override
        void writeBodyToWriter(Writer writer) throws IOException {
            writer.write(string);
        }
    }


    private static class ResponseInstanceSerializer extends ResponseSerializer {

        private final Response frameworkResponse;
        private final ResponseSerializer representationSerializer;

        ResponseInstanceSerializer(Response response, RestContext restContext, SearchMethodState searchResult) {
            // The outer status comes from the framework Response; the nested serializer is built
            // with status 0 and only its headers, media-type change and body are used.
            super(response.getStatusCode());
            this.frameworkResponse = response;
            // A null representation yields the no-content serializer, so the body is empty while
            // the Response's own status is kept.
            this.representationSerializer = getInstance(0, response.getRepresentation(), restContext, searchResult);
        }

        @Override
        void writeHeaders(HttpServletResponse response) throws IOException {
            // The representation's headers are written first, then every value of the Response's
            // headers via addHeader, so repeated names add extra values.
            representationSerializer.writeHeaders(response);
            for (String header : frameworkResponse.getHeaderNames()) {
                for (String value : frameworkResponse.getHeader(header)) {
                    response.addHeader(header, value);
                }
            }
        }

        @Override
        MediaType modifyResponseType(MediaType responseMediaType) {
            return representationSerializer.modifyResponseType(responseMediaType);
        }

        @Override
        void writeBody(HttpServletResponse response) throws IOException {
            representationSerializer.writeBody(response);
        }
    }
}
