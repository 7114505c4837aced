package com.hp.symphony.rest.server.registry.index;

import com.hp.symphony.rest.server.registry.UrletMethodRecord;
import com.hp.symphony.rest.util.StringUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.hp.symphony.rest.mime.MediaType;

/**
 * This class contains MediaTypes within a requested interception point for a
 * given uri and the UrletMethodRecords which handle them.
 * 
 */
final class MediaTypesWithMethodsList {

    /**
     * Immutable pair. addToPriority and the copy constructor rely on this, because copies share
     * these instances and changes are made by replacing an element instead of mutating it.
     */
    static class PrioritizedUrletMethodRecord {
        private UrletMethodRecord urletMethod;
        private int priority;

        private PrioritizedUrletMethodRecord(UrletMethodRecord urletMethod, int priority) {
            this.urletMethod = urletMethod;
            this.priority = priority;
        }

        public UrletMethodRecord getUrletMethod() {
            return urletMethod;
        }

        public int getPriority() {
            return priority;
        }

        @Override
        public String toString() {
            return String.format("%s; Priority: %d", urletMethod, priority);
        }
    }

    /**
     * MediaTypes of methods to consume or produce
     */
    private final List<MediaType> mediaTypes;
    /**
     * Read-only live view of mediaTypes that follows later adds and removes. It is not a snapshot.
     */
    private final List<MediaType> unmodifiableMediaTypes;

    /**
     * Contains PrioritizedUrletMethodRecord instance for mimeType on the same
     * position in {@link #mediaTypes} array.
     */
    private final List<PrioritizedUrletMethodRecord> prioritizedUrletMethods;

    MediaTypesWithMethodsList() {
        mediaTypes = new ArrayList<MediaType>();
        this.unmodifiableMediaTypes = Collections.unmodifiableList(mediaTypes);
        prioritizedUrletMethods = new ArrayList<MediaTypesWithMethodsList.PrioritizedUrletMethodRecord>();
    }

    /**
     * Adds the consumable mime types registered for
     * <code>urletMethodRecord</code> to end of the {@link #mediaTypes}.
     * 
     * @param urletMethodRecord
     *            {@link UrletMethodRecord} with consumable mimes to be added.
     */
    void addConsumed(UrletMethodRecord urletMethodRecord) {
        add(urletMethodRecord, urletMethodRecord.getConsumedMime());
    }

    /**
     * Adds the produced mime types registered for
     * <code>urletMethodRecord</code> to end of the {@link #mediaTypes}.
     * 
     * @param urletMethodRecord
     *            {@link UrletMethodRecord} with produced mimes to be added.
     */
    void addProduced(UrletMethodRecord urletMethodRecord) {
        add(urletMethodRecord, urletMethodRecord.getProducedMime());
    }

    /**
     * Adds the <code>mimeType</code> registered for
     * <code>urletMethodRecord</code> to the {@link #mediaTypes}. Additionally,
     * convenient position in {@link #prioritizedUrletMethods} is created for
     * UrletMethodRecord registration.
     * 
     * @param urletMethodRecord
     *            method record handling the media types
     * @param mediaTypes
     *            Media type to be added.
     */
    private void add(UrletMethodRecord urletMethodRecord, Collection<MediaType> mediaTypes) {
        // A method with N media types gets N entries. All of them point to the same record, so
        // entries in mediaTypes and prioritizedUrletMethods stay aligned by index.
        for (MediaType mediaType : mediaTypes) {
            this.mediaTypes.add(mediaType);
            prioritizedUrletMethods.add(new PrioritizedUrletMethodRecord(urletMethodRecord, urletMethodRecord.getPriority()));
        }
        // A method declaring no media types is still registered, under FULL_WILDCARD, so it can
        // match any type.
        if (mediaTypes.size() == 0) {
            this.mediaTypes.add(MediaType.FULL_WILDCARD);
            prioritizedUrletMethods.add(new PrioritizedUrletMethodRecord(urletMethodRecord, urletMethodRecord.getPriority()));
        }
    }

    /**
     * 
     * @return unmodifiable list of all {@link MediaType} within this instance.
     */
    List<MediaType> getMediaTypes() {
        return unmodifiableMediaTypes;
    }

    /**
     * Gets the {@link PrioritizedUrletMethodRecord} at the position (0 <= n < {@link #size()}) in.
     * 
     * @param n Index of the {@link MediaType} for which to return the {@link PrioritizedUrletMethodRecord}
     * @return {@link PrioritizedUrletMethodRecord} record for the MediaType under 
     * the index n.
     */
    PrioritizedUrletMethodRecord get(int n) {
        return prioritizedUrletMethods.get(n);
    }

    /**
     * @return Number of all mime types within this array
     */
    int size() {
        return unmodifiableMediaTypes.size();
    }

    /**
     * @return True if no mime types are contained, false otherwise.
     */
    boolean isEmpty() {
        return unmodifiableMediaTypes.isEmpty();
    }

    /**
     * Retrieves a new instance of this class containing only {@link MediaType}s more or same specific as
     * the given <code>mediaType</code>.
     * @param mediaType {@link MediaType} to which all candidates should be less or same specific.
     * @return new instance of this class containing only {@link MediaType}s as filtered out from the
     * current instance.
     */
    MediaTypesWithMethodsList limitToSubtypesOf(MediaType mediaType) {
        // Each qualifying method is added once, even when several of its entries qualify. The
        // result holds all of that method's produced types, not only the matching ones, and
        // priorities come from the record, so adjustments made by addToPriority are not carried
        // over.
        if (mediaType == null)
            throw new NullPointerException("mediaType");
        MediaTypesWithMethodsList result = new MediaTypesWithMethodsList();
        int limit = mediaTypes.size();
        Set<UrletMethodRecord> added = new HashSet<UrletMethodRecord>();
        for (int pos = 0; pos < limit; pos++) {
            if (mediaType.isMoreOrSameSpecific(mediaTypes.get(pos))) {
                PrioritizedUrletMethodRecord method = prioritizedUrletMethods.get(pos);               
                if (added.add(method.getUrletMethod()))
                    result.addProduced(method.getUrletMethod());
            }
        }
        return result ;
    }
    
    /**
     * The result is index-aligned with getMediaTypes(), which makes it the priority list for
     * AcceptEvaluator.findBestMatch.
     */
    public List<Integer> getPriorities() {
        List<Integer> result = new ArrayList<Integer>(prioritizedUrletMethods.size()) ;
        for(PrioritizedUrletMethodRecord record : prioritizedUrletMethods) result.add(record.getPriority()) ;
        return result ;
    }
    
    /**
     * Both lists are copied, and the record instances are shared. Because records are only ever
     * replaced, changes to the copy never show in the original.
     */
    MediaTypesWithMethodsList(MediaTypesWithMethodsList original) {
        mediaTypes = new ArrayList<MediaType>(original.mediaTypes);
        unmodifiableMediaTypes = Collections.unmodifiableList(mediaTypes) ;
        prioritizedUrletMethods = new ArrayList<PrioritizedUrletMethodRecord> (original.prioritizedUrletMethods) ;
    }

    /**
     * Removes mimeType from position <code>index</code>
     * @param index position of mime type to be removed
     */
    void remove(int index) {
        // Both lists must shrink together to keep media types and records aligned by index.
        mediaTypes.remove(index);
        prioritizedUrletMethods.remove(index);
    }
    
    public void addToPriority(int pos, int priorityChange) {
        PrioritizedUrletMethodRecord origPumr = prioritizedUrletMethods.get(pos) ;
        
        // A new record is stored in place of the old one so that copies sharing the old instance
        // keep their priority.
        PrioritizedUrletMethodRecord newPumr = new PrioritizedUrletMethodRecord(origPumr.getUrletMethod(), origPumr.getPriority() + priorityChange) ;
        prioritizedUrletMethods.set(pos, newPumr);        
    }
    
    @Override
    public String toString() {
        return String.format("%s: \n\t" +
                "MediaTypes: %s \n\t" +
                "UnmodifiableMediaTypes: %s \n\t" + 
                "PrioritizedUrletMethodRecord %s", 
                getClass().getName(), 
                mediaTypes, 
                unmodifiableMediaTypes, 
                StringUtils.valueOf(prioritizedUrletMethods));
    }
    
    /**
     * If several urlets produce {@link MediaType#FULL_WILDCARD}, the first one in the list is returned.
     * @return the first method producing {@link MediaType#FULL_WILDCARD}, or null if there is none
     */
    public UrletMethodRecord getWildcardHandler() {
        // indexOf returns the first entry equal to FULL_WILDCARD, which belongs to the method
        // added earliest.
        if(!unmodifiableMediaTypes.contains(MediaType.FULL_WILDCARD)) return null ;
        
        return prioritizedUrletMethods.get(unmodifiableMediaTypes.indexOf(MediaType.FULL_WILDCARD)).getUrletMethod() ;
    }
    
}
