package com.hp.symphony.rest.server.registry.index;

import com.hp.symphony.rest.l10n.L10n;
import com.hp.symphony.rest.l10n.L10nRest;
import com.hp.symphony.rest.server.registry.AliasUrletRecord;
import com.hp.symphony.rest.server.registry.SearchMethodState;
import com.hp.symphony.rest.server.registry.UrletRecord;
import com.hp.symphony.rest.server.registry.UrletRegistry;
import com.hp.symphony.rest.server.registry.index.error.NotFoundError;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hp.symphony.rest.uri.UriTemplate;
import org.hp.symphony.rest.uri.UriTemplateVariables;

/**
 * {@link PathToUrletIndex} contains {@link UrletRecord}s registered to certain
 * paths and provide some methods to work with them. {@link #add(UrletRecord, double)}
 * is used to register new {@link UrletRecord}. {@link #matchPath(SearchMethodState)}
 * is used to search for {@link UrletRecord}.
 */
public final class PathToUrletIndex {
    
    private static final Log logger = LogFactory.getLog(PathToUrletIndex.class) ;

    /**
     * Holder of record. It associates uri templates with {@link UrletRecord}.
     */
    public static class IndexRecord {
        private UriTemplate uriTemplate;
        private UrletRecordHolderImpl urletRecordHolder;
        private double priority ;

        /**
         * Creates new {@link IndexRecord} and initializes it.
         * 
         * @param uriTemplate uri template associated with urlet
         * @param urletRecordHolder urlet associated with uri template
         */
        IndexRecord(UriTemplate uriTemplate, UrletRecordHolderImpl urletRecordHolder, double priority) {
            if (uriTemplate == null) {
                throw new NullPointerException("uriTemplate");
            }
            if (urletRecordHolder == null) {
                throw new NullPointerException("urletRecordHolder");
            }
            this.uriTemplate = uriTemplate;
            this.urletRecordHolder = urletRecordHolder;
            this.priority = priority ;
        }

        /**
         * Gets configured uri template.
         * 
         * @return uri template
         */
        public UriTemplate getUriTemplate() {
            return uriTemplate;
        }

        /**
         * Sets uri template.
         * 
         * @param uriTemplate new uri template
         */
        public void setUriTemplate(UriTemplate uriTemplate) {
            this.uriTemplate = uriTemplate;
        }

        /**
         * Gets configured urlet.
         * 
         * @return urlet
         */
        public UrletRecordHolderImpl getUrletRecordHolder() {
        	return urletRecordHolder ;
        }

        
        public double getPriority() {
            return priority;
        }


        @Override
        public String toString() {
            return uriTemplate+"-"+urletRecordHolder;
        }
    }

    /**
     * Index records associated with paths.
     */
    private final List<IndexRecord> dispatchedPathRecords = new ArrayList<IndexRecord>();

    private final boolean assertUrletPathUnique;
    
    /**
     * Creates a new {@link PathToUrletIndex}.
     * 
     * @param assertUrletPathUnique assert urlet paths already registered
     */
    public PathToUrletIndex(boolean assertUrletPathUnique) {
        this.assertUrletPathUnique = assertUrletPathUnique;
    }
    
    @Override
    public String toString() {
        return dispatchedPathRecords.toString() ;
    }
    
    /**
     * Adds registry entry for <code>urletRecord</code> on <code>path</code>.
     * Supports replacing of urletRecord for same path. If
     * <code>assertPathUnique</code> is true, exception is thrown.
     * 
     * <code>urletRecordHolder</code> is added to the
     * <code>dispatchedPathRecords</code> behind records with equal or higher
     * priority.
     * 
     * @param urletRecord
     *            contains multiple urlets, CRUD support is used to matchRequest them
     * @param priority priority of the urletRecord - entries with higher priority get their paths matched sooner.
     */
    public void add(UrletRecord urletRecord, double priority) {
        UrletRecordHolderImpl urletRecordHolder = new UrletRecordHolderImpl(urletRecord);
        addInternal(urletRecordHolder, priority);
    }
    
    /**
     * Adds registry alias entry for <code>aliasUrletRecord</code> on
     * <code>path</code>. Supports replacing of aliasUrletRecord for same path.
     * If <code>assertPathUnique</code> is true, exception is thrown.
     * 
     * <code>aliasUrletRecordHolder</code> is added to the
     * <code>dispatchedPathRecords</code> behind records with equal or higher
     * priority.
     * 
     * @param aliasUrletRecord
     *            alias on other urletRecord
     * @param priority priority of the aliasUrletRecord
     */
    public void addAlias(AliasUrletRecord aliasUrletRecord, double priority) {
        UrletRecordHolderImpl aliasUrletRecordHolder = new AliasUrletRecordHolder(aliasUrletRecord);
        addInternal(aliasUrletRecordHolder, priority);
    }
    
    /**
     * Keeps dispatchedPathRecords sorted by descending priority. A new entry goes before the first
     * entry with strictly lower priority, so equal priorities keep registration order. Example:
     * [5, 3, 3, 1] plus a new 3 gives [5, 3, 3, new 3, 1].
     */
    private void addInternal(UrletRecordHolderImpl urletRecordHolder, double priority) {
        if(logger.isDebugEnabled()) logger.debug(String.format("Adding new %s; Priority: %f", urletRecordHolder, priority)) ;

        for(UriTemplate uriTemplate : urletRecordHolder.getUrletRecord().getUriTemplates()) {
            assertNoQueryParameters(uriTemplate);

            if (assertUrletPathUnique) {
                // The check runs per template against entries inserted so far. This also rejects a
                // record listing the same template twice.
                assertPathNotRegistered(uriTemplate);
            }

            boolean added = false;

            ListIterator<IndexRecord> i = dispatchedPathRecords.listIterator();
            while (i.hasNext()) {
                IndexRecord record = i.next();
                if (priority > record.priority){
                    // Steps back over the lower-priority record so that add inserts before it, not
                    // after it.
                    i.previous();
                    i.add(new IndexRecord(uriTemplate, urletRecordHolder,priority));
                    added = true;
                    break;
                }
            }

            // No entry has lower priority, so the new one goes last, which is also the case for an
            // empty list.
            if(!added) dispatchedPathRecords.add(new IndexRecord(uriTemplate, urletRecordHolder,priority));
        }
    }

    /**
     * Asserts <code>uriTemplate</code> does not contain query parameters.
     * 
     * @param uriTemplate
     *            template to test
     * @throws IllegalArgumentException
     *             if <code>uriTemplate</code> contains query parameters
     */
    private void assertNoQueryParameters(UriTemplate uriTemplate) {
        // Any '?' in the template is rejected, because query parameters are not part of path
        // matching.
        if (uriTemplate.getTemplate().indexOf('?') != -1) {
            L10n localizedMessage = new L10nRest("DispatchedUriIndex.dispatchedPathWithParams")
                    .arg(uriTemplate.getTemplate());
            throw new IllegalArgumentException(localizedMessage.toString());
        }
    }

    /**
     * Asserts <code>uriTemplate</code> is already not registered for a path.
     * 
     * @param uriTemplate
     *            creates template to test
     * @throws IllegalArgumentException
     *             if <code>uriTemplate</code> is already registered for path.
     */
    private void assertPathNotRegistered(UriTemplate uriTemplate) {
        if (!getHolderByUriTemplate(uriTemplate).isEmpty()) {
            L10n localizedMessage = new L10nRest("DispatchedUriIndex.dispatchedPathClash").arg(uriTemplate.getTemplate());
            throw new IllegalArgumentException(localizedMessage.toString());
        }
    }

    /**
     * Finds {@link UrletRecordHolder} for {@link UriTemplate}.
     * 
     * @param uriTemplate
     *            uri template to match
     * @return registered {@link UrletRecordHolder} for {@link UriTemplate}
     */
    public List<UrletRecordHolder> getHolderByUriTemplate(UriTemplate uriTemplate) {
        // Linear scan compared with equals. A template can map to several holders when uniqueness
        // is not asserted.
        List<UrletRecordHolder> list = new ArrayList<UrletRecordHolder>();
        for (IndexRecord i : dispatchedPathRecords) {
            if (i.uriTemplate.equals(uriTemplate)) {
                list.add(i.urletRecordHolder);
            }
        }

        return list;
    }

    /**
     * Removes <code>urletRecord</code> from this index.
     * 
     * @param urletRecord
     *            urletRecord to be removed
     * @return <code>true</code> if some record was removed. <code>false</code>
     *         otherwise.
     */
    public boolean remove(UrletRecord urletRecord) {
        boolean somethingRemoved = false;
        // Removes every entry of the record, one per template it was registered under.
        for (Iterator<IndexRecord> i = dispatchedPathRecords.iterator(); i.hasNext();) {
            final IndexRecord record = i.next();
            final UrletRecordHolderImpl urletRecordHolder = record.urletRecordHolder;
            if (urletRecordHolder.getUrletRecord().equals(urletRecord)) {
                i.remove();
                somethingRemoved = true;
            }

        }

        return somethingRemoved;
    }

    /**
     * Tries to match path of <code>enhRequest</code> to the uri templates used
     * to identify request's uri path.
     * 
     * @param searchState
     *            search context that already contains information about path
     *            and request.
     * @return matched {@link UrletRecordHolderImpl}
     */
    public UrletRecordHolderImpl matchPath(SearchMethodState searchState) {
        String uriPath = searchState.getEnhancedRequest().getRequestPath();
        String normalizedUriPath = UriTemplate.normalizeUriTemplateString(uriPath);
        
        // Matching resumes at the position stored in searchState, so a repeated call continues
        // after the last record tried instead of starting over.
        int recordsIndex = searchState.getDispatchedPathRecordsIndex();
        
        ListIterator<IndexRecord> i = dispatchedPathRecords.listIterator(recordsIndex);
        
        while (i.hasNext()) {
            IndexRecord indexRecord = i.next() ;
            // The position after this record is stored before matching, so a following call never
            // retries it.
            searchState.setDispatchedPathRecordsIndex(i.nextIndex());
            
            // Templates are matched against the normalized path. A null result means no match.
            final UriTemplateVariables matchedVariables = indexRecord.uriTemplate.match(normalizedUriPath);
            
            if (matchedVariables != null) {
                searchState.setUriTemplate(indexRecord.uriTemplate);
                searchState.setUrletRecord(indexRecord.urletRecordHolder.getUrletRecord());
                searchState.setMatchedTemplateVariables(matchedVariables);
                return indexRecord.urletRecordHolder ;
            }
        }

        // When nothing matches, the stored position is at the end of the list and the caller
        // receives null with the error set.
        searchState.setError(new NotFoundError(uriPath));
        return null;
    }

    /**
     * Removes <code>oldRecord</code>, and registers instead new
     * <code>newRecord</code> for same path.
     * 
     * @param oldUrletRecord
     *            old urletRecord being replaced
     * @param newUrletRecord
     *            new recor replacing old record on same path
     */
    public void replace(UrletRecord oldUrletRecord, UrletRecord newUrletRecord) {
        if(logger.isDebugEnabled()) logger.debug(String.format("Trying to replace %s with %s", oldUrletRecord, newUrletRecord)) ;
        
        // Entries are removed before the new record is added, so the uniqueness check in
        // addInternal does not clash with the old record's templates.
        boolean somethingRemoved = false;
        double priority = UrletRegistry.DEFAULT_PRIORITY;
        for (Iterator<IndexRecord> i = dispatchedPathRecords.iterator(); i.hasNext();) {
            IndexRecord record = i.next();
            UrletRecordHolderImpl urletRecordHolder = record.urletRecordHolder;
            if (urletRecordHolder.getUrletRecord().equals(oldUrletRecord)) {
                if(logger.isDebugEnabled()) logger.debug(String.format("Removed %s", urletRecordHolder)) ;
                i.remove();
                // If the old record has several entries, the last one visited supplies the
                // priority.
                priority = record.priority;
                somethingRemoved = true;
            }
        }
        // The new record is added only when the old one was present. It is registered as a plain
        // holder through add, under its own templates.
        if(somethingRemoved)
            add(newUrletRecord, priority);
    }
    
    /**
     * @return All {@link UrletRecord}s registered in this index.
     */
    public Set<UrletRecord> getUrletRecords() {
        Set<UrletRecord> urletRecords = new HashSet<UrletRecord>();
        
        for(IndexRecord ir:dispatchedPathRecords)
            urletRecords.add(ir.urletRecordHolder.getUrletRecord()) ;
        
        // Each record appears once, however many templates it was registered under. The set is a
        // read-only snapshot.
        return  Collections.unmodifiableSet(urletRecords) ;
    }
    
    public List<IndexRecord> getDispatchedPathRecords() {
        // Returns the live list, not a copy. Insertions made through it bypass the priority
        // ordering kept by addInternal.
        return dispatchedPathRecords;
    }


}
