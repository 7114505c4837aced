/*
 * A test urlet that holds the properties set on it through the UrletBean setters and answers a
 * read with the bean name it was given. Nothing else in the class uses the dispatched path,
 * parents or titles; they are only stored for whoever reads them back.
 */
package org.hp.symphony.rest.jobs;

import org.hp.symphony.rest.server.UniformInterface;
import org.hp.symphony.rest.server.UrletBean;
import org.hp.symphony.rest.server.annotations.ProducedMime;

/** A test urlet registered as a UrletBean: its path and name are set on the instance. */
public class PriorityUrlet implements UrletBean {
    /**
     * The only field that the urlet's own read uses.
     */
    private String beanName;
    private String[] dispatchedPath;
    private Object[] parents;
    private String workspaceTitle;
    private String collectionTitle;

    /**
     * Returns null until setBeanName has been called.
     */
    @UniformInterface.Read @ProducedMime("text/plain")
    public String read() {
        return beanName;
    }

    public String getBeanName() {
        return beanName;
    }

    public void setBeanName(String beanName) {
        this.beanName = beanName;
    }

    public String[] getDispatchedPath() {
        return dispatchedPath;
    }

    public void setDispatchedPath(String[] dispatchedPath) {
        this.dispatchedPath = dispatchedPath;
    }

    public Object[] getParents() {
        return parents;
    }

    public void setParents(Object[] parents) {
        this.parents = parents;
    }

    public String getWorkspaceTitle() {
        return workspaceTitle;
    }

    public void setWorkspaceTitle(String workspaceTitle) {
        this.workspaceTitle = workspaceTitle;
    }

    public String getCollectionTitle() {
        return collectionTitle;
    }

    public void setCollectionTitle(String collectionTitle) {
        this.collectionTitle = collectionTitle;
    }
}
