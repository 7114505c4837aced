/*
 * Serves admin views of a URL dispatch registry. A GET or POST with no doc parameter, or an
 * unknown value, gets a small HTML page that links to two XML documents, doc=registry and
 * doc=resources. init must run first: it looks up the registry bean named by a servlet init
 * parameter in the Spring web application context. Each document is built from the registry's list
 * of dispatched path index records, using one shared JAXB object factory, and is marshalled
 * through one static JAXB context. The registry document groups records into aliases, extensions
 * and urlets and maps each dispatch URI to its chain of record ids. The resources document lists
 * each URI with its HTTP methods, media types and query variables.
 */
package com.hp.symphony.rest.server;

import com.hp.symphony.rest.l10n.L10nRest;
import com.hp.symphony.rest.model.admin.AcceptMediaTypes;
import com.hp.symphony.rest.model.admin.Alias;
import com.hp.symphony.rest.model.admin.Aliases;
import com.hp.symphony.rest.model.admin.DispatchAliasUri;
import com.hp.symphony.rest.model.admin.DispatchUris;
import com.hp.symphony.rest.model.admin.DispatchedRequestParameters;
import com.hp.symphony.rest.model.admin.DispatchedUriVariables;
import com.hp.symphony.rest.model.admin.Extension;
import com.hp.symphony.rest.model.admin.Extensions;
import com.hp.symphony.rest.model.admin.MandatoryYesNo;
import com.hp.symphony.rest.model.admin.Methods;
import com.hp.symphony.rest.model.admin.ObjectFactory;
import com.hp.symphony.rest.model.admin.Parameter;
import com.hp.symphony.rest.model.admin.ProducedMediaTypes;
import com.hp.symphony.rest.model.admin.QueryVariable;
import com.hp.symphony.rest.model.admin.QueryVariables;
import com.hp.symphony.rest.model.admin.RecordId;
import com.hp.symphony.rest.model.admin.RecordIds;
import com.hp.symphony.rest.model.admin.Records;
import com.hp.symphony.rest.model.admin.Registry;
import com.hp.symphony.rest.model.admin.RequestResponseParams;
import com.hp.symphony.rest.model.admin.Resource;
import com.hp.symphony.rest.model.admin.ResourceMethods;
import com.hp.symphony.rest.model.admin.Resources;
import com.hp.symphony.rest.model.admin.UriToRecordIds;
import com.hp.symphony.rest.model.admin.UrisToRecordIds;
import com.hp.symphony.rest.model.admin.Urlet;
import com.hp.symphony.rest.model.admin.Urlets;
import com.hp.symphony.rest.model.admin.Variable;
import com.hp.symphony.rest.server.registry.AliasUrletRecord;
import com.hp.symphony.rest.server.registry.ExtensionUrletRecord;
import com.hp.symphony.rest.server.registry.UrletMethodRecord;
import com.hp.symphony.rest.server.registry.UrletRecord;
import com.hp.symphony.rest.server.registry.UrletRegistry;
import com.hp.symphony.rest.server.registry.index.PathToUrletIndex;
import com.hp.symphony.rest.server.registry.index.PathToUrletIndex.IndexRecord;
import com.hp.symphony.rest.util.JAXBUtils;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;

import org.apache.commons.collections.map.MultiValueMap;
import org.hp.symphony.rest.RestException;
import org.hp.symphony.rest.mime.MediaType;
import org.hp.symphony.rest.server.util.HttpStatusCodes;
import org.hp.symphony.rest.uri.UriTemplate;
import org.hp.symphony.rest.uri.UriTemplateVariables;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.context.support.WebApplicationContextUtils;

/**
 * A servlet that exposes the Urlet registry and the resources of the application
 * as XML documents, together with a small HTML home page linking to them.
 */

public class AdminServlet extends HttpServlet {

    private static final long serialVersionUID = -5972412568762942420L;

    private static final String APPLICATION_XML = "application/xml";

    /**
     * These prefixes tag record ids in the registry document. They are also the keys under which
     * buildUrletRegistryMap groups records, so grouping and reading a group back must use the same
     * string.
     */
    private static final String EXTENSION_PREFIX = "type:extension:";

    private static final String URLET_PREFIX = "type:urlet:";
    
    private static final String ALIAS_PREFIX = "type:alias:";

    /**
     * Name of the request parameter that picks which document doGet builds; the two values it
     * accepts follow.
     */
    private static String DOCUMENT_TYPE = "doc";

    private static String DOCUMENT_TYPE_REGISTRY = "registry";

    private static String DOCUMENT_TYPE_RESOURCE = "resources";

    /**
     * Name of the servlet init parameter whose value is the Spring bean id of the registry to
     * document.
     */
    public final static String REGISTRY_BEAN_ID_PARAM = "symphonyUrletRegistry";

    private static final String SLASH = "/";

    /**
     * Set once in init and only read afterwards; every request served by this servlet instance
     * shares it.
     */
    private UrletRegistry registry;

    /** The context to the objectFactory for Symphony private models. */
    private static final JAXBContext ctx;
    
    /**
     * A single factory creates every model element in every document.
     */
    private static final ObjectFactory objectFactory;

    static {
        // Runs once per class load. Static initializers cannot throw checked exceptions, so a
        // JAXBException is wrapped in RestException, and class initialization then fails and the
        // servlet cannot load.
        JAXBContext ctxTemp = null;
        try {
            // The context is built from the package name of ObjectFactory, so it covers every
            // generated admin model class in that package, including the roots passed to
            // writeDocument.
            ctxTemp = JAXBContext.newInstance(ObjectFactory.class.getPackage().getName());
        } catch (JAXBException e) {
            throw new RestException(L10nRest.general("failed to create JAXBContext for AdminServlet"), e); //$NON-NLS-1$
        }        
        ctx = ctxTemp;
        objectFactory = new ObjectFactory();
    }

    @Override
    public void init() throws ServletException {
        super.init();
        // A missing init parameter stops init with IllegalStateException before any context lookup
        // is tried.
        String registryBeanID = getInitParameter(REGISTRY_BEAN_ID_PARAM);
        if (registryBeanID == null) {
            throw new IllegalStateException("Servlet parameter symphonyUrletRegistry not found");
        }
        // getRequiredWebApplicationContext throws when no root Spring web application context is
        // registered, so this servlet can only start inside a Spring web application.
        WebApplicationContext applicationContext = WebApplicationContextUtils
                .getRequiredWebApplicationContext(getServletContext());
        registry = (UrletRegistry) applicationContext.getBean(registryBeanID);
        if(registry == null){
            throw new IllegalStateException("Necessary bean " + registryBeanID + " not found in the context");  
        }
    }

    @Override
    public void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {
        // Only the first value of a repeated parameter counts; for example,
        // ?doc=resources&doc=registry builds the resources document.
        String[] docType = request.getParameterValues(DOCUMENT_TYPE);

        // An absent parameter, or an unknown value in the else branch below, falls back to the
        // HTML home page.
        if ((docType == null) || (docType.length == 0)) {
            buildAdminHome(response);
        } else {
            if(docType[0].equals(DOCUMENT_TYPE_REGISTRY)){
                buildRegistryDocument(request,response);
            }else if(docType[0].equals(DOCUMENT_TYPE_RESOURCE)){
                buildResourcesDocument(request,response);
            }else{
            buildAdminHome(response);
            }
        }
    }

    @Override
    public void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {
        // POST is handled exactly like GET. The home page form has method POST and no action, so
        // submitting it posts back to this same servlet.
        doGet(request, response);
    }
    
    /**
     * Emits one Resource per dispatched index record, in the index's order. A urlet that is
     * dispatched under two templates therefore appears twice, with the same method list.
     */
    private void buildResourcesDocument(HttpServletRequest request, HttpServletResponse response) throws IOException{
        // This view uses only each record's URI template and its method records; priorities and
        // record types appear only in the registry document.
        PathToUrletIndex dispatchedUris = registry.getDispatchedUris();
        List<IndexRecord> dispatchedPathRecords = dispatchedUris.getDispatchedPathRecords();

        Resources resources = objectFactory.createResources();
        Resource newResource;
        for (IndexRecord indexRecord : dispatchedPathRecords){
            newResource = objectFactory.createResource();

            UrletRecord urletRecord = indexRecord.getUrletRecordHolder().getUrletRecord();
            UriTemplate uriTemplate = indexRecord.getUriTemplate();
            // A slash is prepended to the stored template; for example, users/{id} is shown as
            // /users/{id}.
            newResource.setUri(SLASH+uriTemplate.getTemplate());
            
            List<UrletMethodRecord> methodRecords = urletRecord.getMethodRecords();
            ResourceMethods resourceMethods = objectFactory.createResourceMethods();
            addResourceSupportedMethods(methodRecords, resourceMethods);
            newResource.setResourceMethods(resourceMethods);
            resources.getResource().add(newResource);
        }
        writeDocument(response, resources);
    }
    
    /**
     * Regroups method records by HTTP verb. Each verb becomes one Method element, holding one
     * RequestResponseParam for every record that handles that verb. For example, record A handling
     * {GET} and record B handling {GET, POST} give GET:[A, B] and POST:[B], so the output has a
     * GET method with two params and a POST method with one.
     */
    private void addResourceSupportedMethods(List<UrletMethodRecord> methodRecords,
            ResourceMethods resourceMethods) {
        String method;
        Set<String> httpMethods;
        // A MultiValueMap keeps a collection of values per key, so put adds the record to the
        // verb's collection instead of replacing the previous one.
        MultiValueMap supportedHttpMethods = new MultiValueMap();
        
        // separate the methods list record into a set of lists, each list represent the records that are linked to the
        // specific method
        for (UrletMethodRecord urletMethodRecord : methodRecords) {
            httpMethods = urletMethodRecord.getHttpMethods();
            for (String httpMethod : httpMethods) {
                supportedHttpMethods.put(httpMethod, urletMethodRecord);
            }
        }

        Set<?> supportedHttpMethodSet = supportedHttpMethods.keySet();
        if (supportedHttpMethodSet == null) {
            return;
        }

        ResourceMethods.Method supportedHttpMethod;
        UrletMethodRecord methodRecord;
        RequestResponseParams requestResponseParams;
        RequestResponseParams.RequestResponseParam requestResponseParam;
        QueryVariables queryVariables;
        AcceptMediaTypes acceptMediaTypes;
        ProducedMediaTypes producedMediaTypes;

        // The no-argument MultiValueMap is backed by a HashMap, so the order of verbs in the
        // output is not fixed.
        for (Object key : supportedHttpMethodSet) {
            method = (String) key;
            Collection<?> collection = supportedHttpMethods.getCollection(key);
            if (collection == null) {
                return;
            }
            supportedHttpMethod = objectFactory.createResourceMethodsMethod();
            supportedHttpMethod.setName(method.toString());
            
            requestResponseParams = objectFactory.createRequestResponseParams();
            
            for (Object object : collection) {
                methodRecord = (UrletMethodRecord) object;
                
                // Each record that handles this verb contributes its own accepted types, produced
                // types and query variables as one param entry.
                requestResponseParam = objectFactory.createRequestResponseParamsRequestResponseParam();
                
                acceptMediaTypes = objectFactory.createAcceptMediaTypes();
                addCunsumeMimeTypes(methodRecord, acceptMediaTypes);
                
                producedMediaTypes = objectFactory.createProducedMediaTypes();
                addProduceMimeTypes(methodRecord, producedMediaTypes);

                queryVariables = objectFactory.createQueryVariables();
                addQueryVariables(methodRecord, queryVariables);

                requestResponseParam.setQueryVariables(queryVariables);
                requestResponseParam.setProducedMediaTypes(producedMediaTypes);
                requestResponseParam.setAcceptMediaTypes(acceptMediaTypes);
                
                requestResponseParams.getRequestResponseParam().add(requestResponseParam);
            }

            supportedHttpMethod.setRequestResponseParams(requestResponseParams);
            resourceMethods.getMethod().add(supportedHttpMethod);
        }
    }

    /*
    Write the XML document that presents all information on the registry of the application
     */
    private void buildRegistryDocument(HttpServletRequest request, HttpServletResponse response) throws IOException {
        // The same index list feeds both sections below, so each section covers exactly the
        // records reachable from a dispatched URI.
        PathToUrletIndex dispatchedUris = registry.getDispatchedUris();
        List<IndexRecord> dispatchedPathRecords = dispatchedUris.getDispatchedPathRecords();

        // This local Registry shadows the field, which was already used above; from here on the
        // name refers to the JAXB document root.
        Registry registry = objectFactory.createRegistry();
        Records records = objectFactory.createRecords();
        UrisToRecordIds urisToRecordIds = objectFactory.createUrisToRecordIds();
        // The records section is deduplicated by record, while the URI section keeps one entry per
        // index record, even when two URIs lead to the same record.
        assertUrletRecords(records,dispatchedPathRecords);
        assertUrisToRecords(urisToRecordIds,dispatchedPathRecords);
        
        registry.setRecords(records);
        registry.setUrisToRecordIds(urisToRecordIds);
        
        writeDocument(response,registry);
    }

    /**
     * Marshals any object of the admin model package to the response as application/xml, then
     * flushes and closes the writer. A marshalling failure becomes a RestException that names the
     * object's class.
     */
    private void writeDocument (HttpServletResponse response, Object jaxbObject) throws IOException{
        PrintWriter writer = response.getWriter();
        response.setContentType(APPLICATION_XML);
        
        try {
            Marshaller marshaller = JAXBUtils.createMarshaller(ctx);
            marshaller.marshal(jaxbObject, writer);
        } catch (JAXBException e) {
            throw new RestException(L10nRest
                    .general("failed to marshal object (" + jaxbObject.getClass().getName() + ")"), e); //$NON-NLS-1$ //$NON-NLS-2$
        }        
        
        response.flushBuffer();
        writer.close();
    }
    
    /**
     * Lists, for each index record, the record ids reached from its dispatch URI, numbered in idx
     * from 1. An extension record is followed along its chain: each extension level yields a
     * type:extension: id for the urlet it wraps. The walk ends at the first non-extension record,
     * which yields a type:urlet: id. For example, E2 extending E1 extending urlet U gives idx 1
     * for E2's urlet, 2 for E1's urlet and 3 for U.
     */
    private void assertUrisToRecords(UrisToRecordIds urisToRecordIds,List<IndexRecord> dispatchedPathRecords) {
        for (IndexRecord indexRecord : dispatchedPathRecords){
            UriToRecordIds newUriToRecordIds = objectFactory.createUriToRecordIds();
            UrletRecord urletRecord = indexRecord.getUrletRecordHolder().getUrletRecord();

            double priority = indexRecord.getPriority();
            // Concatenating a double with a string renders it in Java's default form, so a
            // priority of 5 is written as 5.0.
            newUriToRecordIds.setPriority(priority + "");

            UriTemplate uriTemplate = indexRecord.getUriTemplate();
            newUriToRecordIds.setDispatchUri(SLASH+uriTemplate.getTemplate());
            RecordId newRecordId = null;
            RecordIds newRecordIdsArray  = objectFactory.createRecordIds();
            int idx =1;
            // The outer test picks the chain walk; the same instanceof test inside the loop then
            // decides each level again.
            if(urletRecord instanceof ExtensionUrletRecord){
                boolean isExtRecord = true;
                while(isExtRecord){
                    newRecordId = objectFactory.createRecordId();
                    if(urletRecord instanceof ExtensionUrletRecord){
                        newRecordId.setValue(EXTENSION_PREFIX+ ((ExtensionUrletRecord)urletRecord).getExtUrletRecord().getBeanRecord().getUrletId());
                        newRecordId.setIdx(idx++ +""); 
                        // Stepping to the extended record drives the loop; on the next pass the
                        // instanceof test decides whether the walk goes on or ends with a urlet
                        // id.
                        urletRecord = ((ExtensionUrletRecord)urletRecord).getExtendedUrletRecord();
                        isExtRecord = true;
                    }else{
                        newRecordId.setValue(URLET_PREFIX+ urletRecord.getBeanRecord().getUrletId()); 
                        newRecordId.setIdx(idx++ +"");
                        isExtRecord = false;
                    }
                    newRecordIdsArray.getRecordId().add(newRecordId);
                }
            }else if(urletRecord instanceof AliasUrletRecord){
                newRecordId = objectFactory.createRecordId(); 
                newRecordId.setIdx(idx++ +"");
                newRecordId.setValue(ALIAS_PREFIX+ urletRecord.getBeanRecord().getUrletId());    
                newRecordIdsArray.getRecordId().add(newRecordId);
            }else{
                newRecordId = objectFactory.createRecordId(); 
                newRecordId.setIdx(idx++ +"");
                newRecordId.setValue(URLET_PREFIX+ urletRecord.getBeanRecord().getUrletId());    
                newRecordIdsArray.getRecordId().add(newRecordId);
            }
            newUriToRecordIds.setRecordIds(newRecordIdsArray);
            urisToRecordIds.getUriToRecordIds().add(newUriToRecordIds);
        }
        
        
    }

    /**
     * The backing collections are LinkedHashSets, so each type group keeps the order in which
     * records were first seen. A wrapper equal to one already stored is dropped, and because
     * RecordWrapper equality ignores priority, the first priority seen for a record is the one
     * kept.
     */
    private void assertUrletRecords(Records records, List<IndexRecord> dispatchedPathRecords) {
        MultiValueMap recordTypeMap = MultiValueMap.decorate(new HashMap(), LinkedHashSet.class);
        buildUrletRegistryMap(dispatchedPathRecords, recordTypeMap);
        // getCollection returns null when no record of a type was seen; each builder then returns
        // early and leaves that section of Records unset.
        buildAliasRecordsElement(records,recordTypeMap.getCollection(ALIAS_PREFIX));
        buildExtensionRecordsElement(records,recordTypeMap.getCollection(EXTENSION_PREFIX));
        buildUrletRecordsElement(records,recordTypeMap.getCollection(URLET_PREFIX));
    }

    /**
     * Lists every template of the record, each with a leading slash, not just the template of the
     * index entry that led here.
     */
    private void addDispatchUris(DispatchUris dispatchUris, UrletRecord record) {
        List<UriTemplate> uriTemplates = record.getUriTemplates();
        for (UriTemplate uriTemplate : uriTemplates) {
            dispatchUris.getDispatchUri().add(SLASH + uriTemplate.getTemplate());
        }
    }


    /**
     * The wrappers here hold each extension's own urlet record, taken through getExtUrletRecord,
     * so the id, dispatch URIs and methods describe that record, not the record it extends.
     */
    private void buildExtensionRecordsElement(Records records,Collection<?> extensions){
        if (extensions == null){
            return;
        }
        Extensions newExtensions = objectFactory.createExtensions();
        Iterator<?> iterator = extensions.iterator();
        RecordWrapper record;
        Extension newExtension;
        while(iterator.hasNext()){
            record = (RecordWrapper) iterator.next();
            newExtension= objectFactory.createExtension();
            newExtension.setRecordId(EXTENSION_PREFIX + record.getRecord().getBeanRecord().getUrletId());
            // This is the priority of the top-level index entry the record was first reached from,
            // which for a deeper chain level is the priority of the outermost extension.
            newExtension.setPriority(record.getPriority() + "");
           
            DispatchUris newDispatchUris = objectFactory.createDispatchUris();
            addDispatchUris(newDispatchUris, record.getRecord());
            newExtension.setDispatchUris(newDispatchUris);
            
            Methods supportedMethods = objectFactory.createMethods();
            addSupportedMethods(record.getRecord().getMethodRecords(), supportedMethods);

            newExtension.setMethods(supportedMethods);
            newExtensions.getExtension().add(newExtension);
        }
        records.setExtensions(newExtensions);
    }
    
    /**
     * Builds the urlets section the same way as extensions. It also receives the plain records at
     * the end of extension chains, which are filed under the urlet prefix.
     */
    private void buildUrletRecordsElement(Records records,Collection<?> urletRecords){
        if (urletRecords == null){
            return;
        }
        Urlets newUrlets = objectFactory.createUrlets();
        Iterator<?> iterator = urletRecords.iterator();
        RecordWrapper record;
        Urlet newUrlet;
        while(iterator.hasNext()){
            record = (RecordWrapper) iterator.next();
            newUrlet= objectFactory.createUrlet();
            newUrlet.setRecordId(URLET_PREFIX + record.getRecord().getBeanRecord().getUrletId());
            newUrlet.setPriority(record.getPriority() + "");
           
            DispatchUris newDispatchUris = objectFactory.createDispatchUris();
            addDispatchUris(newDispatchUris, record.getRecord());
            newUrlet.setDispatchUris(newDispatchUris);
            
            Methods supportedMethods = objectFactory.createMethods();
            addSupportedMethods(record.getRecord().getMethodRecords(), supportedMethods);

            newUrlet.setMethods(supportedMethods);
            newUrlets.getUrlet().add(newUrlet);
        }
        records.setUrlets(newUrlets);
    }
    
    /**
     * Only the first alias template and the first dispatched template are shown, so each alias
     * appears as one alias URI mapped to one target URI.
     */
    private void buildAliasRecordsElement(Records records,Collection<?> aliases){
        if (aliases == null){
            return;
        }
        Aliases newAliases= objectFactory.createAliases();
        Iterator<?> iterator = aliases.iterator();
        RecordWrapper record;
        Alias alias;
        while(iterator.hasNext()){
            record = (RecordWrapper) iterator.next();
            // The cast holds because buildUrletRegistryMap files only AliasUrletRecord instances
            // under ALIAS_PREFIX.
            AliasUrletRecord aliasRecord = (AliasUrletRecord) record.getRecord(); 
            alias= objectFactory.createAlias();
            alias.setRecordId(ALIAS_PREFIX + aliasRecord.getBeanRecord().getUrletId());
            alias.setPriority(record.getPriority() + "");
           
            DispatchAliasUri dispatchAliasUri = objectFactory.createDispatchAliasUri();
            List<UriTemplate> uriTemplate = aliasRecord.getUriTemplates();
            // Unlike dispatch URIs elsewhere in the document, the alias and target templates are
            // written without a prepended slash.
            dispatchAliasUri.setAliasUri(uriTemplate.get(0).getTemplate());
            
            List<UriTemplate> dispatchedUriTemplate = aliasRecord.getDispatchedUriTemplate();
            dispatchAliasUri.setDispatchedUri(dispatchedUriTemplate.get(0).getTemplate());
            
            // Fixed URI variables and request parameters are written only when present. A null
            // value leaves the element out, while an empty collection yields an empty element.
            UriTemplateVariables variables = aliasRecord.getVariables();
            if(variables != null){
                DispatchedUriVariables dispatchedUriVariables = objectFactory.createDispatchedUriVariables();
                Variable variable;
                Collection<String> variableNames = variables.getVariableNames();
                for(String key:variableNames){
                    variable = objectFactory.createVariable();
                    variable.setKey(key);
                    variable.setValue((String)variables.get(key)); 
                    dispatchedUriVariables.getVariable().add(variable);
                }
                dispatchAliasUri.setDispatchedUriVariables(dispatchedUriVariables);
            }
            
            Map<String,String> requestParameters = aliasRecord.getRequestParameters();
            if(requestParameters != null){
                DispatchedRequestParameters dispatchedRequestParameters = objectFactory.createDispatchedRequestParameters();
                Parameter parameter;
                Set<String> keySet = requestParameters.keySet();
                for(String key:keySet){
                    parameter = objectFactory.createParameter() ;
                    parameter.setKey(key);
                    parameter.setValue(requestParameters.get(key));
                    dispatchedRequestParameters.getParameter().add(parameter);
                }
                dispatchAliasUri.setDispatchedRequestParameters(dispatchedRequestParameters);
            }
            
            alias.setDispatchAliasUri(dispatchAliasUri);
            newAliases.getAlias().add(alias);
        }
        records.setAliases(newAliases);
    }

    /*
    Groups the dispatched records by record type prefix (alias, extension or urlet);
    extension chains are unwrapped down to the extended urlet
     */
    private void buildUrletRegistryMap(List<IndexRecord> dispatchedPathRecords, MultiValueMap recordTypeMap) {
        // Sorts each index record into the three type groups. An extension is filed by its own
        // urlet record, and handleExtensionUtlet then files every deeper level. Aliases and plain
        // urlets are filed directly.
        for(IndexRecord indexRecord : dispatchedPathRecords){
            UrletRecord urletRecord = indexRecord.getUrletRecordHolder().getUrletRecord();
            if(urletRecord instanceof ExtensionUrletRecord){
                // Extension entries are put without a contains check; the LinkedHashSet backing
                // each group still drops a wrapper whose record is already there.
                recordTypeMap.put(EXTENSION_PREFIX,new RecordWrapper(((ExtensionUrletRecord)urletRecord).getExtUrletRecord(),indexRecord.getPriority()));
                handleExtensionUtlet(recordTypeMap,(ExtensionUrletRecord)urletRecord,indexRecord.getPriority());
            }else{
                RecordWrapper recordWrapper = new RecordWrapper(urletRecord,indexRecord.getPriority());
                if(urletRecord instanceof AliasUrletRecord){
                    Collection aliasesCollection = recordTypeMap.getCollection(ALIAS_PREFIX);
                    // contains compares through RecordWrapper.equals, so a record reached from
                    // several index entries is filed once, with the priority of the first entry.
                    if(aliasesCollection == null || !aliasesCollection.contains(recordWrapper)){
                        recordTypeMap.put(ALIAS_PREFIX, recordWrapper);
                    }
                }else{
                    Collection urletCollection = recordTypeMap.getCollection(URLET_PREFIX);
                    if(urletCollection == null  || !urletCollection.contains(recordWrapper)){
                        recordTypeMap.put(URLET_PREFIX, recordWrapper);
                    }
                }
            }
        }
    }
    
    /**
     * Walks down from the given extension. Each deeper extension is filed under EXTENSION_PREFIX
     * by its own urlet record, and the first non-extension record ends the walk under
     * URLET_PREFIX. Every level gets the priority of the top index record. For example, E2 over E1
     * over U, all at priority 3.0, files E1's urlet as an extension and U as a urlet, both with
     * 3.0; E2 itself was filed by the caller.
     */
    private void handleExtensionUtlet(MultiValueMap recordTypeMap,ExtensionUrletRecord extUrletRecord,double priority){
        UrletRecord urletRecord =  null;
        boolean isWrappedRecords = true;
        while (isWrappedRecords) {
            urletRecord = extUrletRecord.getExtendedUrletRecord();
            if (urletRecord instanceof ExtensionUrletRecord) {
                recordTypeMap.put(EXTENSION_PREFIX, new RecordWrapper(
                        ((ExtensionUrletRecord) urletRecord).getExtUrletRecord(), priority));
                extUrletRecord = (ExtensionUrletRecord) urletRecord;
                isWrappedRecords = true;
            } else {
                recordTypeMap.put(URLET_PREFIX, new RecordWrapper(urletRecord, priority));
                isWrappedRecords = false;
            }
        }
    }

    /*
    Creates a home page for the Admin documentation , contains links to the sub documents of the admin html
     */
    private void buildAdminHome(HttpServletResponse response) throws IOException {
        // The links are relative query strings, so they resolve against this servlet's own URL;
        // for example, the first becomes the current path plus ?doc=registry.
        PrintWriter writer = response.getWriter();

        writer.write("<html>\r\n"+
                "<head>\r\n"+
                "<title>Symphony SDK Administration</title>\r\n" +
                "</head>\r\n" +
                "<body>\r\n" +
                "<form name=\"AdministrationPage\"  method=\"POST\">\r\n" +
                "<div align=\"center\">\r\n" +
                "</br>\r\n" +
                "<h3>Symphony SDK Administration</h3>\r\n" +
                "</br>\r\n" +
                "</div>\r\n" +
                "<li><a href=\"?" + DOCUMENT_TYPE +"="+DOCUMENT_TYPE_REGISTRY+"\"> SDK Registry </a> - view all registered Urletes/Aliases and Extensions </li>\r\n"+
                "<li><a href=\"?" + DOCUMENT_TYPE +"="+DOCUMENT_TYPE_RESOURCE+"\"> Application Resources </a> - view all resources exposed by apllication </li>\r\n"+
                "</form>\r\n" +
                "</body>\r\n" +
                "</html>");

        // No content type is set for this page, unlike the XML documents, which get theirs in
        // writeDocument.
        response.setStatus(HttpStatusCodes.OK);
        writer.close();
    }

    /*
    Creates a list of methods that are related to the Urlet or route documented
     */
    private void addSupportedMethods(List<UrletMethodRecord> methodRecords,Methods methods) {
        // Unlike addResourceSupportedMethods, this keeps one Method element per record and verb,
        // carrying the record's priority. A record that handles GET and POST yields two elements
        // with identical media types and query variables.
        for (UrletMethodRecord urletMethodRecord : methodRecords) {
            Set<String> httpMethods = urletMethodRecord.getHttpMethods();
            for (String httpMethod : httpMethods) {
                Methods.Method supportedMethod = objectFactory.createMethodsMethod();
                supportedMethod.setName(httpMethod);
                supportedMethod.setPriority( urletMethodRecord.getPriority() + "");
                
                AcceptMediaTypes acceptMediaTypes = objectFactory.createAcceptMediaTypes();
                addCunsumeMimeTypes(urletMethodRecord, acceptMediaTypes);
                supportedMethod.setAcceptMediaTypes(acceptMediaTypes);

                ProducedMediaTypes producedMediaTypes = objectFactory.createProducedMediaTypes();
                addProduceMimeTypes(urletMethodRecord, producedMediaTypes);
                supportedMethod.setProducedMediaTypes(producedMediaTypes);

                QueryVariables queryVariables = objectFactory.createQueryVariables();
                addQueryVariables(urletMethodRecord, queryVariables);
                supportedMethod.setQueryVariables(queryVariables);

                methods.getMethod().add(supportedMethod);
            }
        }
    }

   /*
   Create a member for each query variable both mandatory and optional
    */
    private void addQueryVariables(UrletMethodRecord urletMethodRecord,QueryVariables queryVariables) {
        // Mandatory names are listed before optional ones, tagged YES and NO; a name present in
        // both sets appears twice, once with each tag.
        Set<String> mandatoryQueryVariableNames = urletMethodRecord.getMandatoryQueryVariables();
        for (String var : mandatoryQueryVariableNames) {
            QueryVariable queryVariableType = objectFactory.createQueryVariable();
            queryVariableType.setValue(var);
            queryVariableType.setMandatory( MandatoryYesNo.YES);
            queryVariables.getQueryVariable().add(queryVariableType);
        }

        Set<String> optionalQueryVariableNames = urletMethodRecord.getOptionalQueryVariables();
        for (String var : optionalQueryVariableNames) {
            QueryVariable queryVariableType = objectFactory.createQueryVariable();
            queryVariableType.setValue(var);
            queryVariableType.setMandatory( MandatoryYesNo.NO);
            queryVariables.getQueryVariable().add(queryVariableType);
        }
    }

    /*
    Create a member for each produced mime type
     */
    private void addProduceMimeTypes(UrletMethodRecord urletMethodRecord, ProducedMediaTypes producedMediaTypes) {
        // Each type is written as type/subtype built from the two parts, for example
        // application/json.
        Set<MediaType> producedMime = urletMethodRecord.getProducedMime();
        for (MediaType mediaType : producedMime) {
            producedMediaTypes.getProducedMediaType().add(mediaType.getType()+"/"+mediaType.getSubtype());
        }
    }

    /*
   Create a member for each comsumed mime type
    */
    private void addCunsumeMimeTypes(UrletMethodRecord urletMethodRecord, AcceptMediaTypes acceptMediaTypes) {
        // Uses the same type/subtype format as the produced types, but fills the element that
        // lists what the method accepts.
        Set<MediaType> consumedMime = urletMethodRecord.getConsumedMime();
        for (MediaType mediaType : consumedMime) {
            acceptMediaTypes.getAcceptMediaType().add(mediaType.getType()+"/"+mediaType.getSubtype());
        }
    }
    
    /*
     * A warpper for a UrletRecord and the priority of the record in the index,
     * added only for the purpose of associate the priority of the record 
     * to the record itself
     */
    private class RecordWrapper{
        
        /**
         * A non-static inner class, so each wrapper also holds a reference to the enclosing
         * servlet instance.
         */
        UrletRecord record;
        /**
         * The priority of the index entry the record was reached from; it is copied into the
         * document but plays no part in equality.
         */
        double priority;
        
        public UrletRecord getRecord() {
            return record;
        }

        public void setRecord(UrletRecord record) {
            this.record = record;
        }

        public double getPriority() {
            return priority;
        }

        public void setPriority(double priority) {
            this.priority = priority;
        }

        /**
         * Callers always pass the priority of the top-level index record, even for records found
         * deeper in an extension chain.
         */
        RecordWrapper(UrletRecord record, double priority){
            this.priority = priority;
            this.record = record;
        }
        
        /*
         * Equality depends only on the wrapped record, so the same record is not added twice
         */
        @Override
        public int hashCode() {
            // Hashing only the record keeps hashCode consistent with equals, which the
            // LinkedHashSet grouping relies on.
            return record.hashCode();
        }


        @Override
        public boolean equals(Object obj) {
            // Wrappers of one record with priorities 2.0 and 5.0 are equal, so a set keeps
            // whichever was added first.
            return record.equals(((RecordWrapper) obj).getRecord());
        }
        
        
    }
}
