package com.hp.symphony.rest.server.registry;

import java.util.List;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hp.symphony.rest.uri.UriTemplate;

/**
 * An object representing an urlet.
 * This object has all the information that is required to route requests
 * to the appropriate methods and to the urlet instances.
 */
public final class UrletBeanRecord {

    private static final Log logger = LogFactory.getLog(UrletBeanRecord.class);


    private final String urletId;
    
    private final Class<?> urletClass;
    
    private final List<UrletMethodRecord> methodRecords;

    private final List<UriTemplate> uriTemplates;
	
	private final String workspaceTitle;
	
	private final String collectionTitle;
    
    private final Set<String> queryVariables;
    
    /**
     * Package-private, so other registry classes can reach the factory directly.
     */
    final UrletInstanceFactory instanceFactory;
    
    /**
     * Creates a new instance
     * @param collectionTitle the collection title
     * @param methodRecords urlet method records
     * @param queryVariables the query variables used by this urlet
     * @param uriTemplates URIs mapped to this urlet
     * @param urletClass the class of the urlet
     * @param urletId the id of the urlet
     * @param workspaceTitle the workspace title
     * @param instanceFactory the urlet instance factory
     */
    public UrletBeanRecord(
    		String collectionTitle,
    		List<UrletMethodRecord> methodRecords, 
    		Set<String> queryVariables,
    		List<UriTemplate> uriTemplates,
    		Class<?> urletClass,
    		String urletId,
    		String workspaceTitle,
    		UrletInstanceFactory instanceFactory) {
    	
        // Collections are stored by reference, not copied, so later changes by the caller show
        // through the getters.
        this.collectionTitle = collectionTitle;
        this.methodRecords = methodRecords;
        this.queryVariables = queryVariables;
        this.uriTemplates = uriTemplates;
        this.urletClass = urletClass;
        this.urletId = urletId;
        this.workspaceTitle = workspaceTitle;
        this.instanceFactory = instanceFactory;

        // The guard skips building the strings when debug is off. When it is on, instanceFactory
        // must not be null, because its class name is logged.
        if (logger.isDebugEnabled()) {
        	logger.debug(String.format("Created new %s",
        			getClass().getName()));
        	logger.debug(String.format("Urlet Id: %s",
        			urletId));
        	logger.debug(String.format("Workspace Title: %s",
        			workspaceTitle));
        	logger.debug(String.format("Collection Title: %s",
        			collectionTitle));
        	logger.debug(String.format("Urlet Class: %s",
        			String.valueOf(urletClass)));
        	logger.debug(String.format("URI Templates: %s",
        			String.valueOf(uriTemplates)));
        	logger.debug(String.format("Query Variables: %s",
        			String.valueOf(queryVariables)));
        	logger.debug(String.format("Method Records: %s",
        			String.valueOf(methodRecords)));
        	logger.debug(String.format("Instance Factory: %s",
        			instanceFactory.getClass().getName()));
        }
    }

    @Override
    public String toString() {
        // Identifies the record by id and class only, keeping log lines short.
        return String.format("UrletBeanRecord: Id: %s; Class: %s", urletId, String.valueOf(urletClass));
    }
    
    /**
     * Gets the urlet's java class.
     * @return the urlet's java class
     */
    public Class<?> getUrletClass() {
        return urletClass;
    }
    
    
    /**
     * Gets the workspace title
     * @return the workspace title
     */
    public String getWorkspaceTitle() {
        return workspaceTitle;
    }

    /**
     * Gets the collection title
     * @return the collection title
     */
    public String getCollectionTitle() {
        return collectionTitle;
    }

    /**
     * Gets the urlets's URI templates.
     * @return the urlets's URI templates.
     */
    public List<UriTemplate> getUriTemplates() {
        return uriTemplates;
    }
    
    /**
     * Gets the urlet's REST methods.
     * @return the urlet's REST methods.
     */
    public List<UrletMethodRecord> getMethodRecords() {
        return methodRecords;
    }

    /**
     * Gets this urlet's string id.
     * @return this urlet's string id.
     */
    public String getUrletId() {
        return urletId;
    }
    
    /**
     * Gets the query variables used by this urlet's methods.
     * @return the query variables used by this urlet's methods.
     */
    public Set<String> getQueryVariables() {
        return queryVariables;
    }
    
    /**
     * Gets an instance of the urlet class.
     * @return an instance of the urlet class.
     */
    public Object getUrletInstance() {
        // Delegates on every call; whether a new or shared instance comes back is up to the
        // factory.
        return instanceFactory.getInstance();
    }

}
