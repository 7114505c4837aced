/*
 * Example urlet that keeps text notes in memory and serves them through the framework's
 * uniform-interface annotations. A read returns either a feed of notes or one note as an entry,
 * both built by entry. Create takes an id from the counter and stores the posted text. Update and
 * delete act on the id bound from the path. The notes and the counter are held in concurrent types
 * and shared by every call on the instance.
 */
package org.hp.symphony.rest.example;

import java.io.IOException;
import java.net.URI;
import java.util.Map;
import java.util.concurrent.ConcurrentSkipListMap;
import java.util.concurrent.atomic.AtomicLong;

import org.hp.symphony.rest.resource.meta.CollectionMetadata;
import org.hp.symphony.rest.resource.meta.DocumentMetadata;
import org.hp.symphony.rest.resource.meta.model.TextBean;
import org.hp.symphony.rest.resource.model.CollectionResource;
import org.hp.symphony.rest.resource.model.DocumentResource;
import org.hp.symphony.rest.server.Response;
import org.hp.symphony.rest.server.RestContext;
import org.hp.symphony.rest.server.UniformInterface;
import org.hp.symphony.rest.server.annotations.ConsumedMime;
import org.hp.symphony.rest.server.annotations.DispatchedPath;
import org.hp.symphony.rest.server.annotations.ProducedMime;
import org.hp.symphony.rest.server.annotations.QueryVariableBinding;
import org.hp.symphony.rest.server.annotations.UriVariableBinding;
import org.hp.symphony.rest.server.annotations.Workspace;
import org.hp.symphony.rest.server.util.HttpStatusCodes;

/**
 * Example urlet: an in-memory collection of text notes at /notes, one note at /notes/{id}.
 */
@Workspace(workspaceTitle = "Example", collectionTitle = "Notes")
@DispatchedPath({"/notes", "/notes/{id}"})
public class NotesUrlet {
    // Keyed and sorted by id, so the feed lists notes in creation order; iteration in read is
    // weakly consistent, so it tolerates puts and removes made during it.
    private final Map<Long, String> notes = new ConcurrentSkipListMap<Long, String>();
    // Last id handed out; incrementAndGet gives 1 for the first note and 2 for the next, so two
    // creates never get the same id.
    private final AtomicLong lastId = new AtomicLong();

    /** The collection as a feed (entries containing the query variable q, if given), or one note as an entry. */
    @UniformInterface.Read @ProducedMime({"application/atom+xml", "application/json"})
    public Object read(@UriVariableBinding("id") Long id,
            @QueryVariableBinding(value = "q", required = false) String q) {
        // A bound id selects one note, and an unknown id yields 404 rather than an empty entry.
        if (id != null) {
            String text = notes.get(id);
            return text == null ? new Response(HttpStatusCodes.NOT_FOUND) : entry(id, text);
        }
        CollectionResource<String> feed = new CollectionResource<String>();
        // The feed's timestamp is the time of this request, not the time any note changed.
        feed.setMeta(new CollectionMetadata("Notes", "urn:notes", System.currentTimeMillis()));
        // Without q, every note is included; with q, only notes whose text contains it as a
        // case-sensitive substring, so q="ab" keeps "cab" but not "AB".
        for (Map.Entry<Long, String> note : notes.entrySet()) {
            if (q == null || note.getValue().contains(q)) {
                feed.addEntry(entry(note.getKey(), note.getValue()));
            }
        }
        return feed;
    }

    /** Adds the text body as a new note: 201 with its Location. */
    @UniformInterface.Create @ConsumedMime("text/plain") @ProducedMime("text/plain")
    public Response create(RestContext context) throws IOException {
        // The id is taken before the put, so each created note gets a fresh key.
        long id = lastId.incrementAndGet();
        notes.put(id, context.getMessageBodyAsString());
        Response response = new Response(HttpStatusCodes.CREATED);
        response.setLocation(URI.create(context.getBaseUri()).resolve("notes/" + id).toString());
        return response;
    }

    @UniformInterface.Update @ConsumedMime("text/plain") @ProducedMime("text/plain")
    public Response update(@UriVariableBinding("id") Long id, RestContext context) throws IOException {
        // replace succeeds only for an existing key, so an update never creates a note; a null id,
        // as on the collection path, also gives 404.
        if (id == null || notes.replace(id, context.getMessageBodyAsString()) == null) {
            return new Response(HttpStatusCodes.NOT_FOUND);
        }
        return null;
    }

    @UniformInterface.Delete @ProducedMime("text/plain")
    public Response delete(@UriVariableBinding("id") Long id) {
        // Same rule as update: 404 unless an id is bound and a note was actually removed, so a
        // second delete of the same id gives 404.
        return id != null && notes.remove(id) != null ? null : new Response(HttpStatusCodes.NOT_FOUND);
    }

    // Each entry is stamped with the current time, not the note's creation time; the text serves
    // as both the Atom content and the resource value.
    private static DocumentResource<String> entry(long id, String text) {
        DocumentMetadata meta = new DocumentMetadata("Note " + id, "urn:notes:" + id, System.currentTimeMillis());
        meta.setContent(new TextBean(text));
        return new DocumentResource<String>(meta, text);
    }
}
