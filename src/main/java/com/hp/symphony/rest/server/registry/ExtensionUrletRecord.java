/*
 * Combines an existing urlet record with a second record built from an extension bean. Its
 * accepted media types and method records are exposed as merged lists, with the wrapped record's
 * entries first and duplicates kept. Query variables are merged into a set. Urlet instance lookups
 * are routed to whichever of the two records owns the method record.
 */
package com.hp.symphony.rest.server.registry;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hp.symphony.rest.mime.MediaType;

public class ExtensionUrletRecord extends UrletRecordWrapper {
    
    private static final Log logger = LogFactory.getLog(ExtensionUrletRecord.class);
    
    private UrletRecord extUrletRecord;
    
    private List<MediaType> accepted;
    
    private List<UrletMethodRecord> methodRecords;
    
    private Set<String> queryVariables;
    
    
    @Override
    public String toString() {    
      return String.format("%s: \n\tWrappedRecord: %s \n\tExtUrletRecord: %s", 
          getClass().getName(), 
          super.toString(),
          String.valueOf(extUrletRecord));
    }
    
    ExtensionUrletRecord(UrletRecord urletRecord, UrletBeanRecord extBeanRecord) {
        super(urletRecord);
        
        // The guard avoids building the format strings when debug logging is off.
        if (logger.isDebugEnabled()) {
          logger.debug(String.format("Creating new %s using:", getClass().getName()));
          logger.debug(String.format("    urletRecord: %s", String.valueOf(urletRecord)));
          logger.debug(String.format("    extBeanRecord: %s", String.valueOf(extBeanRecord)));
        }
        
        // Wrapping the bean in its own UrletRecord lets its media types, method records, query
        // variables and urlet instances be read like the wrapped record's.
        this.extUrletRecord = new UrletRecord(extBeanRecord);
        
        // The lists are presized to the combined size. The merge is copied once here, so later
        // changes to either source collection do not show through.
        this.accepted = new ArrayList<MediaType>(urletRecord.getAcceptedMediaTypes().size() 
                + extUrletRecord.getAcceptedMediaTypes().size());
        
        accepted.addAll(urletRecord.getAcceptedMediaTypes());
        accepted.addAll(extUrletRecord.getAcceptedMediaTypes());
        
        methodRecords = new ArrayList<UrletMethodRecord>(urletRecord.getMethodRecords().size()
                + extUrletRecord.getMethodRecords().size());
        
        methodRecords.addAll(urletRecord.getMethodRecords());
        methodRecords.addAll(extUrletRecord.getMethodRecords());
        
        queryVariables = new HashSet<String>(urletRecord.getQueryVariables().size() 
                + extUrletRecord.getQueryVariables().size());
        
        queryVariables.addAll(urletRecord.getQueryVariables());
        queryVariables.addAll(extUrletRecord.getQueryVariables()); 
    }
    
    /**
     * Despite the similar name, this returns the wrapped record being extended, while
     * getExtUrletRecord returns the extension's record.
     */
    public UrletRecord getExtendedUrletRecord() {
        return getWrappedRecord();
    }
    
    /**
     * Returns the extension's urlet instance if the method record is one of the
     * extension's method records, otherwise the wrapped record's instance.
     * @param  methodRecord the method record to look up
     * @return the urlet instance serving the method record
     */
    @Override
    public Object getUrletInstance(UrletMethodRecord methodRecord) {
        Object retval = null;
        // The extension is checked first, so a method record present in both collections is served
        // by the extension's instance.
        if (extUrletRecord.getMethodRecords().contains(methodRecord)) {
            retval = extUrletRecord.getUrletInstance(methodRecord);
        }
        else {
            retval = super.getUrletInstance(methodRecord);
        }
        return retval;
    }
    
    @Override
    public List<MediaType> getAcceptedMediaTypes() {
        return accepted;
    }
    
    @Override
    public List<UrletMethodRecord> getMethodRecords() {
        return methodRecords;
    }
    
    @Override
    public Set<String> getQueryVariables() {
        return queryVariables;
    }
    
    public UrletRecord getExtUrletRecord() {
      return extUrletRecord;
    }
}
