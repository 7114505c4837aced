/*
 * Mutable record of one framework method's reflected metadata. MetadataCollector fills it through
 * the setters and by adding to the collections the getters return.
 */
package com.hp.symphony.rest.server.registry.metadata;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.hp.symphony.rest.mime.MediaType;

public class MethodMetadata {
    private Method reflectionMethod;
    /**
     * These are insertion-ordered sets, so duplicates collapse and iteration follows the order in
     * which entries were added.
     */
    private Set<String> httpMethod = new LinkedHashSet<String>();
    private Set<MediaType> consumedMime = new LinkedHashSet<MediaType>();
    private Set<MediaType> producedMime = new LinkedHashSet<MediaType>();
    /**
     * Stays 0.0 unless the method has a ProducedMime annotation.
     */
    private double producePriority;
    /**
     * Holds one entry per declared parameter, in declaration order, as added by MetadataCollector.
     */
    private List<FormalParameterMetadata> formalParameters = new ArrayList<FormalParameterMetadata>();
    
    /**
     * The constructor is package-private, so instances come from this package, such as from
     * MetadataCollector.
     */
    MethodMetadata() {
        /* prevent others from instantiation */
    }
    
    public Method getReflectionMethod() {
        return reflectionMethod;
    }
    
    public void setReflectionMethod(Method reflectionMethod) {
        this.reflectionMethod = reflectionMethod;
    }
    
    public double getProducePriority() {
        return producePriority;
    }
    
    public void setProducePriority(double producePriority) {
        this.producePriority = producePriority;
    }
    
    public Set<String> getHttpMethod() {
        return httpMethod;
    }
    
    public Set<MediaType> getConsumedMime() {
        return consumedMime;
    }

    public Set<MediaType> getProducedMime() {
        return producedMime;
    }
    
    public List<FormalParameterMetadata> getFormalParameters() {
        return formalParameters;
    }
}
