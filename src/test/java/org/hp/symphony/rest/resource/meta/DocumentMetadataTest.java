/*
 * Checks that the DocumentMetadata copy constructor carries over content held as a link and
 * content inlined under another media type, reading each one back through the copy's getters.
 */
package org.hp.symphony.rest.resource.meta;

import static org.junit.Assert.assertEquals;

import org.hp.symphony.rest.mime.MediaType;
import org.hp.symphony.rest.resource.meta.model.LinkedContentBean;
import org.junit.Test;

public class DocumentMetadataTest {

    @Test
    public void copyKeepsLinkedAndInlinedOtherContent() {
        DocumentMetadata linked = new DocumentMetadata("Doc", "urn:doc", 0L);
        linked.setContentLinked(new LinkedContentBean("image/png", "http://example.org/doc.png"));
        DocumentMetadata copy = new DocumentMetadata(linked);
        // The copy keeps both the LINKED content kind set by setContentLinked and the link's
        // source.
        assertEquals(DocumentMetadata.Content.LINKED, copy.getTypeOfContent());
        assertEquals("http://example.org/doc.png", copy.getContentLinked().getSrc());
        DocumentMetadata other = new DocumentMetadata("Doc", "urn:doc", 0L);
        other.setContentInlinedOther(MediaType.PDF);
        assertEquals(MediaType.PDF, new DocumentMetadata(other).getContentInlinedOther());
    }
}
