package com.hp.symphony.rest.server.registry.index;

import com.hp.symphony.rest.server.registry.UrletRecord;

/**
 * {@link UrletRecord}s need not to be directly passed via different search results but sometimes
 * slightly modified variation of the original {@link UrletRecord} needs to be returned as a search result. 
 * 
 * <p>This interface abstracts the holder of the "search result" manipulations. 
 *
 */
public interface UrletRecordHolder {
    /**
     * Returns the record this holder represents in search results.
     */
    UrletRecord getUrletRecord() ;
}
