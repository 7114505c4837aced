package org.hp.symphony.rest.representation.atom.extension;

/**
 * Defines the extension point for customizing an {@link AtomRepresentation}.
 * 
 */
public interface AtomRepresentationExtension {

    /**
     * Returns the XmlBean class that models the extension XML.
     * 
     * @return the customization XmlBean class.
     */
    Class<?> getXmlBeanClass();
}
