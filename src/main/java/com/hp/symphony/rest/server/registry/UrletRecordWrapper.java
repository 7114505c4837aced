/*
 * Sends every UrletRecord accessor to a wrapped record instead of to the bean record. A subclass
 * can then override selected methods and still inherit the wrapped record's behaviour, including
 * that record's own overrides.
 */
package com.hp.symphony.rest.server.registry;

import java.util.List;
import java.util.Set;

import org.hp.symphony.rest.mime.MediaType;
import org.hp.symphony.rest.uri.UriTemplate;

/**
 * A {@link UrletRecord} delegating everything to the record it wraps.
 */
public class UrletRecordWrapper extends UrletRecord {

    private final UrletRecord wrapped;

    public UrletRecordWrapper(UrletRecord wrapped) {
        // The bean record handed to super is read only by superclass code that uses its field
        // directly; every accessor here goes to wrapped.
        super(wrapped.getBeanRecord());
        this.wrapped = wrapped;
    }

    public UrletRecord getWrappedRecord() {
        return wrapped;
    }

    @Override
    public UrletBeanRecord getBeanRecord() {
        return wrapped.getBeanRecord();
    }

    @Override
    public List<UriTemplate> getUriTemplates() {
        return wrapped.getUriTemplates();
    }

    @Override
    public List<UrletMethodRecord> getMethodRecords() {
        return wrapped.getMethodRecords();
    }

    @Override
    public Set<String> getQueryVariables() {
        return wrapped.getQueryVariables();
    }

    @Override
    public List<MediaType> getAcceptedMediaTypes() {
        return wrapped.getAcceptedMediaTypes();
    }

    @Override
    public Object getUrletInstance(UrletMethodRecord methodRecord) {
        return wrapped.getUrletInstance(methodRecord);
    }

    @Override
    public String getWorkspaceTitle() {
        return wrapped.getWorkspaceTitle();
    }

    @Override
    public String getCollectionTitle() {
        return wrapped.getCollectionTitle();
    }

    @Override
    public String toString() {
        // Log output therefore shows the wrapped record, not the wrapper.
        return wrapped.toString();
    }
}
