/*
 * Describes a urlet bean: name, dispatched path, parent objects, workspace and collection titles;
 * name and parents can be set.
 */
package org.hp.symphony.rest.server;

/**
 * Descriptor of a urlet bean
 *
 */
public interface UrletBean {
    String getBeanName();
    void setBeanName(String beanName);

    String[] getDispatchedPath();

    Object[] getParents();
    void setParents(Object[] parents);

    String getWorkspaceTitle();

    String getCollectionTitle();

}
