/*
 * Response is a mutable holder for the HTTP status code, an optional body representation and a map
 * of header names to value lists, filled in before it is sent. Every constructor chains to the
 * (status, representation) one, and the status defaults to OK. The stream and reader constructors
 * wrap their source in private write-only representations that copy it out in 1024-unit chunks and
 * then close it. newRedirect puts these pieces together into a temporary-redirect response with a
 * small HTML body and a Location header.
 */
package org.hp.symphony.rest.server;

import com.hp.symphony.rest.server.util.ContentDispositionHelper;
import com.hp.symphony.rest.util.HttpDateParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringReader;
import java.io.Writer;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.hp.symphony.rest.http.EntityTag;
import org.hp.symphony.rest.representation.CharDataRepresentation;
import org.hp.symphony.rest.representation.Representation;
import org.hp.symphony.rest.resource.model.Resource;
import org.hp.symphony.rest.server.util.HttpStatusCodes;

/**
 * Bean for representing info for a response
 *
 */
public final class Response {

    private int statusCode;
    private Representation<?> representation;
    /**
     * Each header name maps to a list of values, so a repeated header keeps all of its values in
     * insertion order.
     */
    private Map<String,List<String>> headers;

    public Response(){
        this(HttpStatusCodes.OK);
    }

    public Response(int statusCode){
        this(statusCode, null);
    }

    public Response(/*Nullable*/ Representation<?> representation){
        this(HttpStatusCodes.OK, representation);
    }

    public Response(int statusCode,
                    /*Nullable*/ Representation<?> representation){
        this.statusCode = statusCode;
        this.representation = representation;
        // CASE_INSENSITIVE_ORDER makes "etag" and "ETag" the same key, so set, add and get match
        // header names without regard to case.
        headers = new TreeMap<String, List<String>>(String.CASE_INSENSITIVE_ORDER);
    }

    public Response(/*Nonnull*/ InputStream inputStream) {
        this(new InputStreamRepresentation(inputStream));
    }

    public Response(/*Nonnull*/ Reader reader) {
        this(new ReaderRepresentation(reader));
    }

    public int getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(int statusCode){
        this.statusCode = statusCode;
    }

    public Representation<?> getRepresentation() {
        return representation;
    }

    public void setRepresentation(/*Nullable*/ Representation<?> representation){
        this.representation = representation;
    }

    /*Internal*/ public void setHeader(
            String headerName,
            /*Nullable*/ String value){
        // A null value removes the header entirely, while a non-null value replaces all existing
        // values with just this one.
        if(value == null){
            headers.remove(headerName);
        } else {
            // A fresh mutable list is stored so that addHeader can later append to it in place.
            List<String> values = new ArrayList<String>();
            values.add(value);
            headers.put(headerName,values);
        }
    }

    /**
     * If the header is absent, this falls through to setHeader, so a null value then stores
     * nothing; if it is present, the value is appended to the stored list.
     */
    public void addHeader(String headerName, String value){
        List<String> values = headers.get(headerName);
        if(values == null){
            setHeader(headerName,value);
        } else {
            values.add(value);
        }
    }

    /*Nullable*/ public List<String> getHeader(String headerName) {
        // Returns the stored list itself, so changes to it change the header; null if the name was
        // never set.
        return headers.get(headerName);
    }
    /*Internal*/ public Set<String> getHeaderNames(){
        // A read-only view of the live key set, iterated in case-insensitive name order.
        return Collections.unmodifiableSet(headers.keySet());
    }

    public void setContentDisposition(boolean attachment, /*Nullable*/ String fileName) {
        ContentDispositionHelper.setContentDisposition(this,attachment,fileName);
    }

    public void setContentDisposition(/*Nonnull*/String contentTypeString, /*Nullable*/ String contentName) {
        ContentDispositionHelper.setContentDisposition(this,contentTypeString,contentName);
    }

    public void setLocation(String location) {
        setHeader("Location",location);
    }

    public void setEntityTag(EntityTag etag) {
        // The wildcard tag EntityTag.ANY cannot be sent as a response ETag, so it is rejected with
        // its text as the message.
        if (etag.equals(EntityTag.ANY)) {
            throw new IllegalArgumentException(etag.toString());
        }
        setHeader("ETag", etag.toString());
    }

    public void setLastModified(Date lastModified) {
        // The date is converted to HTTP date text by HttpDateParser before it is stored.
        setHeader("Last-Modified", HttpDateParser.toHttpDate(lastModified));
    }

    private static final class InputStreamRepresentation
            extends Representation {
        private final InputStream in;
        InputStreamRepresentation(InputStream in) {
            if(in == null) {
                throw new NullPointerException();
            }
            this.in = in;
        }

        @Override
        public void to(OutputStream os) throws IOException {
            try {
                // Copies until read returns -1; the finally block closes the source even if a
                // write fails, so the stream is consumed by the first call.
                byte[] buf = new byte[1024];
                int r;
                while ( (r = in.read(buf)) != -1) {
                    os.write(buf,0,r);
                }
            }
            finally {
                in.close();
            }
        }

        @Override
        public void from(InputStream in) throws IOException {
            // Write-only: reading a body into this representation is not supported.
            throw new UnsupportedOperationException();
        }
    }

    /**
     * Character counterpart of InputStreamRepresentation, used for Reader sources such as the
     * redirect body.
     */
    private static final class ReaderRepresentation<R extends Resource<?, ?>>
            extends CharDataRepresentation<R> {
        private final Reader in;
        ReaderRepresentation(Reader in) {
            if(in == null) {
                throw new NullPointerException();
            }
            this.in = in;
        }

        @Override
        public void to(Writer writer) throws IOException {
            try {
                char[] buf = new char[1024];
                int r;
                while ( (r = in.read(buf)) != -1) {
                    writer.write(buf,0,r);
                }
            }
            finally {
                in.close();
            }
        }

        @Override
        public void from(Reader in) throws IOException {
            throw new UnsupportedOperationException();
        }
    }

    public static Response newRedirect(/*Nonnull*/ URI location){
        // Only absolute URIs are accepted; a relative one throws with its ASCII form as the
        // message.
        if(!location.isAbsolute()){
            throw new IllegalArgumentException(location.toASCIIString());
        }
        String locationStr = location.toASCIIString();

        String bodyLocationStr = locationStr
                .replace("&","&amp;")
                .replace("<","&lt;")
                .replace("'","&apos;");

        String body =
            "<html>" +
            "<body>" +
            "<h1>" +
            HttpStatusCodes.TEMPORARY_REDIRECT +
            " Temporary Redirect" +
            "</h1>" +
            "<p>" +
            "<a href='" + bodyLocationStr + "'>" +
            bodyLocationStr +
            "</a>" +
            "</p>" +
            "</body>" +
            "</html>";

        // The constructor sets status OK, so the redirect status has to be set afterwards.
        Response response = new Response(new StringReader(body));

        response.setStatusCode(HttpStatusCodes.TEMPORARY_REDIRECT);

        // The header gets the unescaped ASCII URI; the escaping applies only to the HTML body.
        response.setLocation(locationStr);

        return response;
    }

}
