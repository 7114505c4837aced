/*
 * Presents a registered urlet to the dispatcher by forwarding each query to its UrletBeanRecord:
 * templates, method records, query variables, titles and the instance to invoke. The only logic of
 * its own is getAcceptedMediaTypes. equals is not overridden, so two records over the same bean
 * record count as different set members.
 */
package com.hp.symphony.rest.server.registry;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.hp.symphony.rest.mime.MediaType;
import org.hp.symphony.rest.uri.UriTemplate;

/**
 * A registered urlet, as seen by the dispatcher. Equality is identity.
 */
public class UrletRecord {

    private final UrletBeanRecord beanRecord;

    public UrletRecord(UrletBeanRecord beanRecord) {
        this.beanRecord = beanRecord;
    }

    public UrletBeanRecord getBeanRecord() {
        return beanRecord;
    }

    public List<UriTemplate> getUriTemplates() {
        return beanRecord.getUriTemplates();
    }

    public List<UrletMethodRecord> getMethodRecords() {
        return beanRecord.getMethodRecords();
    }

    public Set<String> getQueryVariables() {
        return beanRecord.getQueryVariables();
    }

    /**
     * @return the media types consumed by the methods of this urlet
     */
    public List<MediaType> getAcceptedMediaTypes() {
        // Collects types in method order, dropping duplicates through List.contains and MediaType
        // equality. Methods with null consumed types add nothing. For example, methods consuming
        // [xml, json] and [json] give [xml, json].
        List<MediaType> result = new ArrayList<MediaType>();
        for (UrletMethodRecord methodRecord : getMethodRecords()) {
            if (methodRecord.getConsumedMime() != null) {
                for (MediaType mediaType : methodRecord.getConsumedMime()) {
                    if (!result.contains(mediaType)) {
                        result.add(mediaType);
                    }
                }
            }
        }
        return result;
    }

    /**
     * methodRecord is ignored here, so every method runs on the bean record's single instance;
     * subclasses may override this.
     */
    public Object getUrletInstance(UrletMethodRecord methodRecord) {
        return beanRecord.getUrletInstance();
    }

    public String getWorkspaceTitle() {
        return beanRecord.getWorkspaceTitle();
    }

    public String getCollectionTitle() {
        return beanRecord.getCollectionTitle();
    }

    @Override
    public String toString() {
        return String.format("%s[%s]", getClass().getName(), beanRecord);
    }
}
