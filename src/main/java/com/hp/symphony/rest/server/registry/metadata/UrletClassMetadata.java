/*
 * Mutable holder for everything collected about one urlet class: the class itself, its paths, its
 * parent classes, its workspace and collection titles, its framework methods, and instances of its
 * parents. The list getters return the live lists, which MetadataCollector fills in place.
 */
package com.hp.symphony.rest.server.registry.metadata;

import java.util.ArrayList;
import java.util.List;

/**
 * Data structure to hold urlet (annotation) metadata assigned to a urlet class. This data is a subset of all 
 * urlet annotations.
 */
public class UrletClassMetadata {
    
    private Class<?> thisUrletClass;
    /**
     * Both titles stay null when the class has no Workspace annotation.
     */
    private String workspaceName;
    private String collectionTitle;
    private List<String> paths = new ArrayList<String>();
    private List<Class<?>> parentUrlets = new ArrayList<Class<?>>();
    /**
     * Starts as an empty list from the constructor. The setter replaces the reference rather than
     * copying into it, so callers share the list they pass in.
     */
    private List<Object> parentUrletsInstances;
    private List<MethodMetadata> frameworkMethods = new ArrayList<MethodMetadata>();
    
    /**
     * The constructor is package-private, so only code in this package can create instances.
     */
    UrletClassMetadata() {
        // prevent others from instantiation
        parentUrletsInstances = new ArrayList<Object>();
    }
    
    public Class<?> getThisUrletClass() {
        return thisUrletClass;
    }
    
    public void setThisUrletClass(Class<?> thisUrletClass) {
        this.thisUrletClass = thisUrletClass;
    }
    
    public String getWorkspaceName() {
        return workspaceName;
    }
    
    public void setWorkspaceName(String workspaceName) {
        this.workspaceName = workspaceName;
    }
    
    public String getCollectionTitle() {
        return collectionTitle;
    }
    
    public void setCollectionTitle(String collectionTitle) {
        this.collectionTitle = collectionTitle;
    }
    
    public List<String> getPaths() {
        return paths;
    }
    
    public List<Class<?>> getParentUrlets() {
        return parentUrlets;
    }
    
    public List<MethodMetadata> getFrameworkMethods() {
        return frameworkMethods;
    }
    
    /*
     * Sets the already instantiated parent urlets
     */
    public void setParentUrletsInstances(List<Object> parentUrletsInstances) {
        this.parentUrletsInstances = parentUrletsInstances;
    }
    
    public List<Object> getParentUrletsInstances() {
        return parentUrletsInstances;
    }

}
