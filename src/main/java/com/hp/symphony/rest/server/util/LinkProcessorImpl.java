/*
 * Builds hypermedia links for resource metadata and rewrites link hrefs into the absolute or
 * relative form the current request asks for. Link generation first resolves registry records for
 * a handler, by class, by instance or by the matched URI template. It then expands the first
 * record's first URI template, escapes it, joins it to the request's base URI and adds LinkBean
 * entries. setSystemLinks adds self, edit, alternate and search links in one pass. The conversion
 * methods rebase each href, and each linked-content src, against xml:base or the request URI. The
 * relaxed-encoding flag is read at each escaping step, so set it before generating links.
 */
package com.hp.symphony.rest.server.util;

import com.hp.symphony.rest.server.registry.SearchMethodState;
import com.hp.symphony.rest.server.registry.UrletMethodRecord;
import com.hp.symphony.rest.server.registry.UrletRecord;
import com.hp.symphony.rest.server.registry.UrletRegistry;
import com.hp.symphony.rest.server.registry.index.UrletRecordHolder;
import com.hp.symphony.rest.uri.UriHelper;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.hp.symphony.rest.mime.MediaType;
import org.hp.symphony.rest.resource.meta.DocumentMetadata;
import org.hp.symphony.rest.resource.meta.ResourceMetadata;
import org.hp.symphony.rest.resource.meta.model.LinkBean;
import org.hp.symphony.rest.resource.meta.model.LinkedContentBean;
import org.hp.symphony.rest.resource.model.CollectionResource;
import org.hp.symphony.rest.resource.model.DocumentResource;
import org.hp.symphony.rest.server.RestContext;
import org.hp.symphony.rest.server.util.LinkProcessor;
import org.hp.symphony.rest.server.util.LinkProperties;
import org.hp.symphony.rest.server.util.SystemLinks;
import org.hp.symphony.rest.uri.UriEncoder;
import org.hp.symphony.rest.uri.UriTemplate;
import org.hp.symphony.rest.uri.UriTemplateVariables;

public final class LinkProcessorImpl implements LinkProcessor
{
	/**
	 * Supplies the base URI, the request path, the request URI and the absolute-links flag used
	 * throughout.
	 */
	private final RestContext request;

	/**
	 * Only its URI template is read, to find the registry holders in the request-path overload.
	 */
	private final SearchMethodState searchResult;

	private final UrletRegistry urletRegistry;

	/**
	 * Passed to UriEncoder.escapePath and UriHelper.getQueryParamsStr; it stays false unless
	 * changed through the setter.
	 */
	private boolean relaxedUriEncoding;

    public boolean isRelaxedUriEncoding()
    {
        return relaxedUriEncoding;
    }

    public void setRelaxedUriEncoding(boolean relaxed)
    {
        this.relaxedUriEncoding = relaxed;
    }
    
    public LinkProcessorImpl(RestContext request, SearchMethodState searchResult,
            UrletRegistry urletRegistry)
	{
		this.request = request;
		this.searchResult = searchResult;
		this.urletRegistry = urletRegistry;
        this.relaxedUriEncoding = false;
	}

    /**
     * Generates every system link type with no link properties, against the current request path.
     */
    public void generateResponseSystemLinks(ResourceMetadata resourceMetadata)
	{
        generateResponseSystemLinks(resourceMetadata, null, SystemLinks.ALL);
    }

    /**
     * Uses the holders registered for the matched URI template and the request's own path as the
     * self URI, so no template is expanded or escaped here. linkProperties contributes only query
     * parameters.
     */
    public void generateResponseSystemLinks(ResourceMetadata resourceMetadata, LinkProperties linkProperties,
            SystemLinks... toGenerateLinks)
    {
        List<UrletRecordHolder> holders =
            this.urletRegistry.getDispatchedUris().getHolderByUriTemplate(this.searchResult.getUriTemplate());

        String baseUri = this.request.getBaseUri();
        String requestPath = this.request.getRequestPath();
        setSystemLinks(resourceMetadata, UriHelper.appendPathToBaseUri(baseUri, requestPath), holders, linkProperties,
                toGenerateLinks);
	}

    /**
     * Wraps the template variables in LinkProperties and generates all system link types.
     */
    @Deprecated
    public void generateResponseSystemLinks(ResourceMetadata resourceMetadata, Class<?> handlingUrlet,
            UriTemplateVariables templateParams)
    {
        generateResponseSystemLinks(resourceMetadata, handlingUrlet,
                new LinkProperties(templateParams), SystemLinks.ALL);
    }

    /**
     * Looks up the records registered for the handler class; the instance overload below differs
     * only in the registry lookup.
     */
    public void generateResponseSystemLinks(ResourceMetadata resourceMetadata, Class<?> handlingUrlet,
            LinkProperties linkProperties, SystemLinks... toGenerateLinks)
    {
        List<UrletRecordHolder> urletRecords = this.urletRegistry.getUrletRecordsForClass(handlingUrlet);

        generateResponseSystemLinks(resourceMetadata, urletRecords, linkProperties, toGenerateLinks);
    }

    public void generateResponseSystemLinks(ResourceMetadata resourceMetadata, Object handlingUrlet,
            LinkProperties linkProperties, SystemLinks... toGenerateLinks)
    {
        List<UrletRecordHolder> urletRecords = this.urletRegistry.getUrletRecordsForInstance(handlingUrlet);

        generateResponseSystemLinks(resourceMetadata, urletRecords, linkProperties, toGenerateLinks);
    }

    /**
     * Precondition: urletRecords is non-empty, or get(0) throws IndexOutOfBoundsException. Only
     * the first template of the first record forms the self URI. All records are then passed on,
     * so the edit, alternate and search links reflect every record. A null linkProperties expands
     * the template with null parameters.
     */
    private void generateResponseSystemLinks(ResourceMetadata resourceMetadata,
            List<UrletRecordHolder> urletRecords, LinkProperties linkProperties, SystemLinks... toGenerateLinks)
	{
        UrletRecord urletRecord = urletRecords.get(0).getUrletRecord();

        UriTemplate template = urletRecord.getUriTemplates().get(0);

        String uri = template.expand(linkProperties == null ? null : linkProperties.getTemplateParams(), false);

        // Escaping after expansion also covers characters introduced by the substituted values;
        // relaxed mode comes from the instance flag.
        uri = UriEncoder.escapePath(uri, this.relaxedUriEncoding);

        setSystemLinks(resourceMetadata, UriHelper.appendPathToBaseUri(this.request.getBaseUri(), uri), urletRecords,
                linkProperties, toGenerateLinks);
	}

    @Deprecated
    public void generateResponseEditLink(ResourceMetadata resourceMetadata, Class<?> handlingUrlet,
            UriTemplateVariables templateParams)
	{
        List<UrletRecordHolder> urletRecords = this.urletRegistry.getUrletRecordsForClass(handlingUrlet);

        generateResponseEditLink(resourceMetadata, new LinkProperties(templateParams), urletRecords);
	}

    /**
     * Replaces rather than appends: the first existing edit link is removed before a new one is
     * added. A repeat call therefore leaves one edit link, unless duplicates were already present,
     * since only the first match is removed.
     */
    private void generateResponseEditLink(ResourceMetadata resourceMetadata, LinkProperties linkProperties,
            List<UrletRecordHolder> urletRecords)
    {
        LinkBean link = getLink(resourceMetadata, "edit");
        if (link != null)
        {
            resourceMetadata.removeLink(link);
        }
        generateResponseLink(resourceMetadata, "edit", null, urletRecords, linkProperties);
    }

    @Deprecated
    public void generateResponseSelfLink(ResourceMetadata resourceMetadata, Class<?> handlingUrlet,
            UriTemplateVariables templateParams)
    {
        List<UrletRecordHolder> urletRecords = this.urletRegistry.getUrletRecordsForClass(handlingUrlet);

        generateResponseSelfLink(resourceMetadata, new LinkProperties(templateParams), urletRecords);
    }

    /**
     * Same replacement as for the edit link, applied to rel self.
     */
    private void generateResponseSelfLink(ResourceMetadata resourceMetadata, LinkProperties linkProperties,
            List<UrletRecordHolder> urletRecords)
    {
        LinkBean link = getLink(resourceMetadata, "self");
        if (link != null)
        {
            resourceMetadata.removeLink(link);
        }
        generateResponseLink(resourceMetadata, "self", null, urletRecords, linkProperties);
    }

    /**
     * A null media type gives a link with no type.
     */
    @Deprecated
    public void generateResponseRelatedLink(ResourceMetadata resourceMetadata, String relation,
            MediaType mediaType, Class<?> targetUrlet, UriTemplateVariables templateParams)
	{
        List<UrletRecordHolder> urletRecords = this.urletRegistry.getUrletRecordsForClass(targetUrlet);

        generateResponseLink(resourceMetadata, relation, mediaType == null ? null : mediaType.toString(),
                urletRecords, new LinkProperties(templateParams));
    }

    public void generateLink(ResourceMetadata resourceMetadata, String linkType, MediaType mediaType,
            Class<?> handlingUrlet, LinkProperties linkProperties)
    {
        List<UrletRecordHolder> urletRecords = this.urletRegistry.getUrletRecordsForClass(handlingUrlet);

        generateLink(resourceMetadata, linkType, mediaType, urletRecords, linkProperties);
    }

    public void generateLink(ResourceMetadata resourceMetadata, String linkType, MediaType mediaType,
            Object handlingUrlet, LinkProperties linkProperties)
    {
        List<UrletRecordHolder> urletRecords = this.urletRegistry.getUrletRecordsForInstance(handlingUrlet);

        generateLink(resourceMetadata, linkType, mediaType, urletRecords, linkProperties);
    }

    /**
     * self and edit are routed to the replacing variants, and the mediaType argument is ignored
     * for them. Any other rel is appended, so calling this twice with the same rel yields two
     * links.
     */
    private void generateLink(ResourceMetadata resourceMetadata, String linkType, MediaType mediaType,
            List<UrletRecordHolder> urletRecords, LinkProperties linkProperties)
    {
        if ("self".equals(linkType))
        {
            generateResponseSelfLink(resourceMetadata, linkProperties, urletRecords);
        }
        else if ("edit".equals(linkType))
        {
            generateResponseEditLink(resourceMetadata, linkProperties, urletRecords);
        }
        else
        {
            generateResponseLink(resourceMetadata, linkType,
                    mediaType == null ? null : mediaType.toString(), urletRecords, linkProperties);
        }
    }

    /**
     * Returns the first link whose rel equals relation, or null if none matches; relation must not
     * be null.
     */
    private static LinkBean getLink(ResourceMetadata resourceMetadata, String relation)
    {
        for (LinkBean link : resourceMetadata.getLinks())
        {
            if (relation.equals(link.getRel()))
            {
                return link;
            }
        }
        return null;
    }

    /**
     * Builds the base URI plus the escaped, expanded template, adds query parameters from
     * linkProperties, and appends the link without checking for an existing one with the same rel.
     * Like the system-link path, it needs a non-empty record list and uses only the first record's
     * first template.
     */
    private void generateResponseLink(ResourceMetadata resourceMetadata, String relation, String mediaType,
            List<UrletRecordHolder> urletRecords, LinkProperties linkProperties)
	{
        UrletRecord urletRecord = urletRecords.get(0).getUrletRecord();
        UriTemplate template = urletRecord.getUriTemplates().get(0);
        String uri = template.expand(linkProperties == null ? null : linkProperties.getTemplateParams(), false);

        uri = UriEncoder.escapePath(uri, this.relaxedUriEncoding);

        String href = UriHelper.appendPathToBaseUri(this.request.getBaseUri(), uri);

        Map<String, String[]> queryParams = linkProperties == null ? null : linkProperties.getQueryParams();
        href = UriHelper.appendQueryParamsToPath(href, queryParams, true);

        resourceMetadata.addLink(new LinkBean(relation, mediaType, href, true));
	}

    /**
     * Rebases against the request URI; the URI overload below does the same without normalizing.
     */
    public String convertToExpectedForm(String uriString)
	{
        return convertToExpectedForm(uriString, this.request.getRequestURI(), this.request.useAbsoluteLinks());
	}

    public String convertToExpectedForm(URI uri)
    {
        return convertToExpectedForm(uri, this.request.getRequestURI(), this.request.useAbsoluteLinks());
    }

    /**
     * URI.create throws IllegalArgumentException on a malformed string. normalize removes dot
     * segments, so a/./b/../c becomes a/c.
     */
    private static String convertToExpectedForm(String uriString, URI baseUri, boolean useAbsoluteLinks)
    {
        return convertToExpectedForm(URI.create(uriString).normalize(), baseUri, useAbsoluteLinks);
    }

    private static String convertToExpectedForm(URI uri, URI baseUri, boolean useAbsoluteLinks)
	{
        if (useAbsoluteLinks)
		{
            if (uri.isAbsolute())
			{
                return UriHelper.contructUri(baseUri.getScheme(), baseUri.getRawUserInfo(), baseUri.getHost(),
                    baseUri.getPort(), uri.getRawPath(), uri.getRawQuery(), uri.getRawFragment());
            }
			
            return baseUri.resolve(uri).toString();
		}

        if (uri.isAbsolute())
		{
			StringBuilder buffer = new StringBuilder(20);
            buffer.append(UriHelper.relativize(baseUri.getRawPath(), uri.getRawPath()));

            // Query and fragment are appended raw after the relativized path, with their '?' and
            // '#' delimiters restored.
            if (uri.getRawQuery() != null)
			{
				buffer.append('?');
                buffer.append(uri.getRawQuery());
			}

            if (uri.getRawFragment() != null)
			{
				buffer.append('#');
                buffer.append(uri.getRawFragment());
			}

			return buffer.toString();
		}

        return uri.toString();
	}
	
    /**
     * A null metadata is a no-op. The base is the metadata's xml:base if set, otherwise the
     * request URI.
     */
    public void convertAllLinksToExpectedForm(ResourceMetadata resourceMetadata)
	{
        if (resourceMetadata == null)
		{
			return;
		}

        URI baseUri = getBaseUri(resourceMetadata);
        convertAllLinksToExpectedForm(resourceMetadata, baseUri);
	}

    /**
     * Rewrites every non-null link href in place, reading the absolute-links flag once for all of
     * them. For document metadata, the content src is rewritten only when the content type is
     * LINKED.
     */
    private void convertAllLinksToExpectedForm(ResourceMetadata resourceMetadata, URI baseUri)
    {
        boolean useAbsoluteUris = this.request.useAbsoluteLinks();
        LinkBean[] links = resourceMetadata.getLinks();
        if (links != null)
        {
            for (LinkBean link : links)
            {
                String href = link.getHref();
                if (href != null)
                {
                    link.setHref(convertToExpectedForm(href, baseUri, useAbsoluteUris));
                }
            }
        }
        if (resourceMetadata instanceof DocumentMetadata)
        {
            DocumentMetadata documentMetadata = (DocumentMetadata) resourceMetadata;
            if (documentMetadata.getTypeOfContent().equals(DocumentMetadata.Content.LINKED))
            {
                LinkedContentBean linkedContentBean = documentMetadata.getContentLinked();
                String src = linkedContentBean.getSrc();
                if (src != null)
                {
                    linkedContentBean.setSrc(convertToExpectedForm(src, baseUri, useAbsoluteUris));
                }
            }
        }
    }

    /**
     * A malformed xml:base surfaces as an IllegalArgumentException wrapping the
     * URISyntaxException, so a bad base aborts the whole conversion rather than skipping one link.
     */
    private URI getBaseUri(ResourceMetadata resourceMetadata)
    {
        URI baseUri;
        if (resourceMetadata.getXmlBase() != null)
        {
            try
            {
                baseUri = new URI(resourceMetadata.getXmlBase());
            }
            catch (URISyntaxException e)
            {
                throw new IllegalArgumentException(e);
            }
        }
        else
        {
            baseUri = this.request.getRequestURI();
        }
        return baseUri;
    }

    public void convertAllLinksToExpectedForm(CollectionResource<?> collection)
    {
        convertAllLinksToExpectedForm(collection.getMeta());
        URI collectionBaseUri = getBaseUri(collection.getMeta());
        for (DocumentResource<?> entry : collection.getData())
        {
            DocumentMetadata entryMeta = entry.getMeta();
            URI entryBaseUri = entryMeta.getXmlBase() != null ? getBaseUri(entryMeta) : collectionBaseUri;
            convertAllLinksToExpectedForm(entryMeta, entryBaseUri);
        }
    }

    /**
     * selfUri is the base for every link added here. Query parameters, when present, are appended
     * to the self, edit and alternate links, but not to search links.
     */
    private void setSystemLinks(ResourceMetadata resourceBean, String selfUri,
            List<UrletRecordHolder> urletRecords, LinkProperties linkProperties, SystemLinks... toGenerateLinks)
	{
        String selfUriWithQueryParams = selfUri;
        String queryParamsStr = "";
        Map<String, String[]> queryParams = null;
        if (linkProperties != null)
        {
            queryParams = linkProperties.getQueryParams();
            queryParamsStr = UriHelper.getQueryParamsStr(queryParams, true, this.relaxedUriEncoding);
            // An empty parameter string leaves the self URI without a trailing '?'.
            if (!"".equals(queryParamsStr))
            {
                selfUriWithQueryParams = selfUri + '?' + queryParamsStr;
            }
        }
        Set<SystemLinks> systemLinksToGenerate = generateSystemLinksSet(toGenerateLinks);
        // Existing self and edit links are kept: these links are only added when absent, unlike
        // the replacing generateLink path.
        if (systemLinksToGenerate.contains(SystemLinks.SELF) && getLink(resourceBean, "self") == null)
		{
            resourceBean.addLink(new LinkBean("self", null, selfUriWithQueryParams));
        }

        if (systemLinksToGenerate.contains(SystemLinks.EDIT) && getLink(resourceBean, "edit") == null)
        {
            // At most one edit link is added. The labelled break leaves both loops at the first
            // method record, in any holder, that accepts PUT or DELETE; if none does, no edit link
            // is added.
            outer: for (UrletRecordHolder holder : urletRecords)
            {
                for (UrletMethodRecord methodRecord : holder.getUrletRecord().getMethodRecords())
                {
                    Set<String> httpMethods = methodRecord.getHttpMethods();
                    if (httpMethods.contains("PUT") || httpMethods.contains("DELETE"))
                    {
                        resourceBean.addLink(new LinkBean("edit", null, selfUriWithQueryParams));
                        break outer;
                    }
                }
            }
        }

        for (UrletRecordHolder holder : urletRecords)
        {
            for (MediaType mediaType : getProducedTypesForGet(holder.getUrletRecord()))
            {
                String mediaTypeString = mediaType.toString();
                String href = selfUri + "?alt=" + mediaType.toEncodedString();
                // Types at least as specific as OPENSEARCH become search links, gated by the
                // OPENSEARCH flag and carrying only alt. All other types become alternate links.
                if (mediaType.isMoreOrSameSpecific(MediaType.OPENSEARCH))
                {
                    if (systemLinksToGenerate.contains(SystemLinks.OPENSEARCH))
                    {
                        resourceBean.addLink(new LinkBean("search", mediaTypeString, href));
                    }
                }
                else
                {
                    if (systemLinksToGenerate.contains(SystemLinks.ALTERNATE))
                    {
                        if (!"".equals(queryParamsStr))
                        {
                            href = href + '&' + queryParamsStr;
                        }
                        resourceBean.addLink(new LinkBean("alternate", mediaTypeString, href));
                    }
                }
            }
        }
	}

    /**
     * Collects the produced media types of every method record that handles GET, in record order,
     * keeping duplicates.
     */
    private static List<MediaType> getProducedTypesForGet(UrletRecord urletRecord)
	{
        List<MediaType> getResponses = new ArrayList<MediaType>();
        for (UrletMethodRecord methodRecord : urletRecord.getMethodRecords())
		{
            if (methodRecord.getHttpMethods().contains("GET"))
			{
                getResponses.addAll(methodRecord.getProducedMime());
			}
		}

		return getResponses;
	}

    /**
     * A null array yields an empty set, so no link is generated. Each value is added as is until
     * ALL appears; ALL expands to every other constant and ends the loop, since nothing more can
     * be added. Example: {SELF, ALL, EDIT} gives every constant except ALL, which is never in the
     * result.
     */
    private static Set<SystemLinks> generateSystemLinksSet(SystemLinks[] systemLinksToGen)
    {
        Set<SystemLinks> systemLinksSet = new HashSet<SystemLinks>();
        if (systemLinksToGen == null)
        {
            return systemLinksSet;
        }
        for (SystemLinks linkToGen : systemLinksToGen)
        {
            if (SystemLinks.ALL != linkToGen)
            {
                systemLinksSet.add(linkToGen);
                continue;
            }
            for (SystemLinks systemLink : SystemLinks.values())
            {
                if (SystemLinks.ALL != systemLink)
                {
                    systemLinksSet.add(systemLink);
                }
            }
            break;
        }
        return systemLinksSet;
    }
}
