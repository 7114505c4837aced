/*
 * Holds what reflection found about one formal parameter of a framework method: its declared Java
 * type and, if present, its URI-variable and query-variable bindings. MetadataCollector fills an
 * instance through the setters. The two nested classes are read-only value holders built from the
 * parameter's annotations.
 */
package com.hp.symphony.rest.server.registry.metadata;

public class FormalParameterMetadata {

    /**
     * MetadataCollector builds this from the value() of a parameter's UriVariableBinding
     * annotation.
     */
    public static class UriVariableBinding {
        private String variableName;
        
        public UriVariableBinding(String variableName) {
            this.variableName = variableName;
        }
        
        public String getVariableName() {
            return variableName;
        }
    }
    
    public static class QueryVariableBinding {
        
        private String variableName;
        /**
         * Copied from the annotation's required(); openSearchNamespace comes from its namespace().
         */
        private boolean required;
        private String openSearchNamespace;
        
        public QueryVariableBinding(String variableName, boolean required, String openSearchNamespace) {
            this.variableName = variableName;
            this.required = required;
            this.openSearchNamespace = openSearchNamespace;
        }        
        
        public String getVariableName() {
            return variableName;
        }

        public boolean isRequired() {
            return required;
        }
        
        public String getOpenSearchNamespace() {
            return openSearchNamespace;
        }
    }
    
    private Class<?> type;
    /**
     * Both bindings stay null unless the matching annotation is on the parameter, and a parameter
     * carrying both annotations gets both set.
     */
    private UriVariableBinding uriVariableBinding;
    private QueryVariableBinding queryVariableBinding;
    
    
    public Class<?> getType() {
        return type;
    }
    
    public void setType(Class<?> type) {
        this.type = type;
    }
    
    public UriVariableBinding getUriVariableBinding() {
        return uriVariableBinding;
    }
    
    public void setUriVariableBinding(UriVariableBinding uriVariableBinding) {
        this.uriVariableBinding = uriVariableBinding;
    }
    
    public QueryVariableBinding getQueryVariableBinding() {
        return queryVariableBinding;
    }

    public void setQueryVariableBinding(QueryVariableBinding queryVariableBinding) {
        this.queryVariableBinding = queryVariableBinding;
    }
    
}
