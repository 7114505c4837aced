package org.hp.symphony.rest.server.util;

import java.net.URI;

import org.hp.symphony.rest.mime.MediaType;
import org.hp.symphony.rest.resource.meta.ResourceMetadata;
import org.hp.symphony.rest.resource.model.CollectionResource;
import org.hp.symphony.rest.uri.UriTemplateVariables;

/**
 * This interface encapsulates functionality to generate
 * {@link ResourceMetadata} links and optionally convert links 
 * in REST response into proper format.
 */
public interface LinkProcessor
{   
	/**
     * Generate standard links into the
     * specified response metadata.
     */
	 void generateResponseSystemLinks(ResourceMetadata metadata);
	 
    /**
     * Generate the system links selected by the mask into the
     * specified response metadata.
     */
	 void generateResponseSystemLinks(ResourceMetadata metadata, LinkProperties properties, SystemLinks ...mask);
	 
	 /**
	  * This method should not be used.
	  */
	 @Deprecated
	 void generateResponseSystemLinks(ResourceMetadata metadata, Class<?> pojo, UriTemplateVariables templateVars);
	 
	 /**
	  * Class-based form: links come from the given class, filled with the URI variables and query
	  * parameters in properties, and only the kinds named in the mask are added.
	  */
	 void generateResponseSystemLinks(ResourceMetadata metadata, Class<?> pojo, LinkProperties properties, SystemLinks ...mask);
	 
	 /**
	  * Object-based form. A Class argument still binds to the Class<?> overload at compile time,
	  * so pass a Class only when that form is wanted.
	  */
	 void generateResponseSystemLinks(ResourceMetadata metadata, Object template, LinkProperties properties, SystemLinks ...mask);
	
     /**
      * This generates a single link and adds it to the Resource Metadata
      */
	 void generateLink(ResourceMetadata metadata, String rel, MediaType mediaType, Class<?> pojo, LinkProperties properties);
	 
	 /**
	  * Same overload rule as above: a Class argument selects the Class<?> variant, any other
	  * object selects this one.
	  */
	 void generateLink(ResourceMetadata metadata, String rel, MediaType mediaType, Object bean, LinkProperties properties);
	 
	 /**
	  * This method should not be used.
	  */
	 @Deprecated
	 void generateResponseEditLink(ResourceMetadata metadata, Class<?> pojo, UriTemplateVariables uriTemplateVariables);	 
	 
     /**
      * This is used to auto-generate the self link only, on the 
      * response resource metadata
      */
	 @Deprecated
	 void generateResponseSelfLink(ResourceMetadata metadata, Class<?> pojo, UriTemplateVariables uriTemplateVariables);

     /**
      * This is used to auto-generate a related link only, on the 
      * response resource metadata
      */
	 @Deprecated
	 void generateResponseRelatedLink(ResourceMetadata metadata, String name, MediaType mediaType, Class<?> pojo, UriTemplateVariables uriTemplateVariables);
	 
	 /**
	  * Convert every link in this metadata to the expected form.
	  * @param metadata
	  */
	 void convertAllLinksToExpectedForm(ResourceMetadata metadata);
	 
	 /**
	  * Convert all the links in the collection entries to 
	  * the expected form.
	  * @param collection
	  */
	 void convertAllLinksToExpectedForm(CollectionResource<?> collection);
	 
	 /**
	  * Converts the Link to the form that is expected to be used.
	  * @param uri the string representing this link.
	  * @return the String representing the converted link.
	  */
	 String convertToExpectedForm(String  uri);
	 
	 /**
	  * Converts the Link to the form that is expected to be used.
	  * @param uri the link.
	  * @return the String representing the converted link.
	  */
	 String convertToExpectedForm(URI uri);

	/**
	 * Reports the mode last set through setRelaxedUriEncoding.
	 */
	boolean isRelaxedUriEncoding();

	void setRelaxedUriEncoding(boolean relaxedUriEncoding);

}
