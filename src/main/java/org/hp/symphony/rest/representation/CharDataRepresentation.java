/*
 * Bridges the byte-stream methods of Representation to the character methods that subclasses
 * implement. Writing wraps the stream in a writer that encodes with the output charset, and
 * reading wraps it in a reader that decodes with the input charset. Each falls back to UTF-8 when
 * its charset is null.
 */
package org.hp.symphony.rest.representation;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.Charset;

import org.hp.symphony.rest.resource.model.Resource;

/**
 * A representation made of characters; bytes are bridged with the input and output charsets (UTF-8 when not set).
 */
public abstract class CharDataRepresentation<R extends Resource<?, ?>> extends Representation<R> {

    /**
     * The fallback for both directions whenever the matching charset is left null.
     */
    protected static final Charset DEFAULT_CHARSET = Charset.forName("UTF-8");

    private Charset inputCharset;
    private Charset outputCharset;

    protected CharDataRepresentation() {
    }

    protected CharDataRepresentation(R resource) {
        super(resource);
    }

    public abstract void to(Writer writer) throws IOException;

    public abstract void from(Reader reader) throws IOException;

    @Override
    public void to(OutputStream os) throws IOException {
        // The writer wraps the caller's stream; it is flushed but not closed, so the stream stays
        // open for the caller.
        Writer writer = new OutputStreamWriter(os, outputCharset != null ? outputCharset : DEFAULT_CHARSET);
        to(writer);
        // Needed because the writer buffers encoded characters; without it, the tail of the output
        // could stay in the writer and never reach the stream.
        writer.flush();
    }

    @Override
    public void from(InputStream is) throws IOException {
        // The reader isn't closed here; closing the stream is left to the caller.
        from(new InputStreamReader(is, inputCharset != null ? inputCharset : DEFAULT_CHARSET));
    }

    public Charset getInputCharset() {
        return inputCharset;
    }

    public void setInputCharset(Charset inputCharset) {
        this.inputCharset = inputCharset;
    }

    public Charset getOutputCharset() {
        return outputCharset;
    }

    public void setOutputCharset(Charset outputCharset) {
        this.outputCharset = outputCharset;
    }
}
