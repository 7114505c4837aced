/*
 * Adds collection-level fields to resource metadata: an optional subtitle and generator, and the
 * paging values start index, maximum results and total results. The paging values start at the -1
 * sentinel, and the *Initialized methods report whether a value other than -1 is held.
 */
package org.hp.symphony.rest.resource.meta;

import org.hp.symphony.rest.resource.meta.model.CategoryBean;
import org.hp.symphony.rest.resource.meta.model.GeneratorBean;
import org.hp.symphony.rest.resource.meta.model.LinkBean;
import org.hp.symphony.rest.resource.meta.model.TextBean;

public class CollectionMetadata extends ResourceMetadata {

    private TextBean subtitle;
    private GeneratorBean generator;
    /**
     * Sentinel for an unset paging value; for example, a fresh instance reports
     * startIndexInitialized() false, setStartIndex(0) makes it true, and setStartIndex(-1) makes
     * it false again.
     */
    private static final int notInitialized = -1;
    protected int startIndex = notInitialized;
    protected int maxResults = notInitialized;
    protected int totalResults = notInitialized;

    public CollectionMetadata() {

    }

    /**
     * Passes null categories, links, owner and name to the superclass, which turns the null arrays
     * into empty sets.
     */
    public CollectionMetadata(TextBean title, String id, long updated) {
        super(title, null, null, null, id, null, updated);
    }

    public CollectionMetadata(String title, String id, long updated) {
        this(new TextBean(title), id, updated);
    }

    public CollectionMetadata(TextBean title, TextBean subtitle, CategoryBean[] categories, LinkBean[] links, String owner, String id, long updated) {
        this(title, subtitle, categories, links, owner, id, updated, null);
    }

    public CollectionMetadata(TextBean title, TextBean subtitle, CategoryBean[] categories, LinkBean[] links, String owner, String id, long updated,
                    GeneratorBean generator) {
        // No name is passed, so getName derives one from the self link when one is present.
        super(title, categories, links, owner, id, null, updated);
        this.subtitle = subtitle;
        this.generator = generator;
    }

    /**
     * Copies the paging values and the subtitle and generator references; the superclass copy
     * builds new category and link sets.
     */
    public CollectionMetadata(CollectionMetadata other) {
        super(other);
        this.startIndex = other.startIndex;
        this.maxResults = other.maxResults;
        this.totalResults = other.totalResults;

        this.subtitle = other.getSubtitle();
        this.generator = other.getGenerator();
    }

    public TextBean getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(TextBean subtitle) {
        this.subtitle = subtitle;
    }

    public int getMaxResults() {
        return maxResults;
    }

    public void setMaxResults(int maxResults) {
        this.maxResults = maxResults;
    }

    public int getStartIndex() {
        return startIndex;
    }

    public void setStartIndex(int startIndex) {
        this.startIndex = startIndex;
    }

    public int getTotalResults() {
        return totalResults;
    }

    public void setTotalResults(int totalResults) {
        this.totalResults = totalResults;
    }

    public GeneratorBean getGenerator() {
        return generator;
    }

    public void setGenerator(GeneratorBean generator) {
        this.generator = generator;
    }

    /**
     * Compares against the sentinel only, so any other value, including other negatives, counts as
     * set.
     */
    private boolean fieldInitialized(int field) {
        return field != notInitialized;
    }

    public boolean startIndexInitialized() {
        return fieldInitialized(startIndex);
    }

    public boolean totalResultsInitialized() {
        return fieldInitialized(totalResults);
    }

    public boolean maxResultsInitialized() {
        return fieldInitialized(maxResults);
    }
}
