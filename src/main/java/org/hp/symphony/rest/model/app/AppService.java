/*
 * JAXB model of the AtomPub service document: a list of workspaces, marshalled with the AtomPub
 * context held by AppCategories.
 */
package org.hp.symphony.rest.model.app;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.Marshaller;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

import org.hp.symphony.rest.model.atom.AtomJAXBUtils;

/**
 * The AtomPub service document.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "serviceType")
public class AppService {

    /**
     * Live list; callers add workspaces through getWorkspace, and each becomes one workspace
     * element.
     */
    private List<AppWorkspace> workspace = new ArrayList<AppWorkspace>();

    /**
     * @return a new marshaller for the AtomPub and Atom models
     */
    public static Marshaller getMarshaller() {
        // Reuses the context from AppCategories, so a marshaller is obtained without building a
        // new context.
        return AtomJAXBUtils.newMarshaller(AppCategories.APP_CONTEXT);
    }

    public List<AppWorkspace> getWorkspace() {
        return workspace;
    }
}
