/*
 * Turns a urlet class's annotations into a UrletClassMetadata structure through reflection.
 * collectMetadata first records the class, then reads the class-level path and workspace
 * annotations, then scans every public method. For each method that carries an HTTP verb or
 * media-type annotation, it builds a MethodMetadata with its HTTP methods, consumed and produced
 * media types, priority, and per-parameter FormalParameterMetadata. All state lives in the
 * metadata objects being filled; the collector itself keeps only a logger and has a private
 * constructor.
 */
package com.hp.symphony.rest.server.registry.metadata;

import com.hp.symphony.rest.l10n.L10n;
import com.hp.symphony.rest.l10n.L10nRest;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hp.symphony.rest.http.HttpMethod;
import org.hp.symphony.rest.http.HttpVerb;
import org.hp.symphony.rest.mime.MediaType;
import org.hp.symphony.rest.server.annotations.ConsumedMime;
import org.hp.symphony.rest.server.annotations.DispatchedPath;
import org.hp.symphony.rest.server.annotations.HttpMethods;
import org.hp.symphony.rest.server.annotations.ProducedMime;
import org.hp.symphony.rest.server.annotations.QueryVariableBinding;
import org.hp.symphony.rest.server.annotations.UriVariableBinding;
import org.hp.symphony.rest.server.annotations.Workspace;

public final class MetadataCollector {
    
    private static final Log logger = LogFactory.getLog(MetadataCollector.class);
    
    private MetadataCollector() { /* prevent instantiation */ }
       
    /**
     * The class must be set before the parse steps, since each one reads it back through
     * getThisUrletClass. A class with no DispatchedPath or Workspace still yields metadata, with
     * empty path and parent lists and null workspace and collection names.
     */
    public static UrletClassMetadata collectMetadata(Class<?> urletClass) {
        UrletClassMetadata urletMetadata = new UrletClassMetadata();
        urletMetadata.setThisUrletClass(urletClass);
        parseDispatchedPath(urletMetadata);
        parseWorkspace(urletMetadata);
        addFrameworkMethod(urletMetadata);
        // The guard skips building the format strings when debug logging is off.
        if (logger.isDebugEnabled()) {
            logger.debug("Created UrletClassMetadata:");
            logger.debug(String.format("Urlet Class: %s", urletMetadata.getThisUrletClass().getName()));
            logger.debug(String.format("Workspace: %s", urletMetadata.getWorkspaceName()));
            logger.debug(String.format("Collection Title: %s", urletMetadata.getCollectionTitle()));
            logger.debug(String.format("Pathes: %s", urletMetadata.getPaths().toString()));
            logger.debug(String.format("Framework Methods: %s", urletMetadata.getFrameworkMethods().toString()));
            logger.debug(String.format("Parent Urlets: %s", urletMetadata.getParentUrlets().toString()));
        }
        return urletMetadata;
    }
    
    private static void parseDispatchedPath(UrletClassMetadata urletMetadata) {
        DispatchedPath dispatchedPath = urletMetadata.getThisUrletClass().getAnnotation(DispatchedPath.class);
        if (dispatchedPath != null) {
            // value() supplies the path strings and parent() the parent urlet classes, and both
            // are appended in declaration order.
            urletMetadata.getPaths().addAll(Arrays.asList(dispatchedPath.value()));
            urletMetadata.getParentUrlets().addAll(Arrays.asList(dispatchedPath.parent()));
        }
    }

    private static void parseWorkspace(UrletClassMetadata urletMetadata) {
        Workspace workspace = urletMetadata.getThisUrletClass().getAnnotation(Workspace.class);
        if (workspace != null) {
            urletMetadata.setWorkspaceName(workspace.workspaceTitle());
            urletMetadata.setCollectionTitle(workspace.collectionTitle());
        }
    }
    
    private static void addFrameworkMethod(UrletClassMetadata urletMetadata) {
        // getMethods returns only public methods, including inherited ones, so non-public
        // annotated methods are never registered. Its order is not specified, so the order of
        // frameworkMethods is not either.
        for (Method reflectionMethod : urletMetadata.getThisUrletClass().getMethods()) {
            if (isUrletFrameworkMethod(reflectionMethod)) {
                MethodMetadata newMethodMetadata = createNewMethodMetadata(reflectionMethod);
                urletMetadata.getFrameworkMethods().add(newMethodMetadata);
            }
        }
    }
    
    private static MethodMetadata createNewMethodMetadata(Method reflectionMethod) {
        MethodMetadata newMethodMetadata = new MethodMetadata();
        newMethodMetadata.setReflectionMethod(reflectionMethod);
        parseHttpMethods(newMethodMetadata);
        parseConsumedMime(newMethodMetadata);
        parseProducedMime(newMethodMetadata);
        processFormalParameters(newMethodMetadata);
        return newMethodMetadata;
    }
    
    private static void parseHttpMethods(MethodMetadata methodMetadata) {
        // A HashSet first merges names from both sources, so GET listed in HttpMethods and also
        // named by an HttpVerb-marked annotation ends up only once. The LinkedHashSet in
        // MethodMetadata then keeps the HashSet's iteration order, not the annotation order.
        Set<String> httpMethods = new HashSet<String>();
        Method reflectionMethod = methodMetadata.getReflectionMethod();
        parsetHttpMethodsAnnotation(reflectionMethod, httpMethods);
        parseGenericHttpMethods(reflectionMethod, httpMethods);
        methodMetadata.getHttpMethod().addAll(httpMethods);
    }
    
    private static void parsetHttpMethodsAnnotation(Method reflectionMethod, Set<String> httpMethods) {
        HttpMethods httpMethodsAnno = reflectionMethod.getAnnotation(HttpMethods.class);
        if (httpMethodsAnno != null) {
            HttpMethod[] httpMethodAnnoValue = httpMethodsAnno.value();
            for (HttpMethod method : httpMethodAnnoValue) {
                // Stores name(), so both sources contribute plain strings to the same set.
                httpMethods.add(method.name());
            }
        }
    }
    
    private static void parseGenericHttpMethods(Method reflectionMethod, Set<String> httpMethods) {
        for (Annotation annotation : reflectionMethod.getAnnotations()) {
            // Custom verb annotations are recognized because they are meta-annotated with
            // HttpVerb; the verb string comes from HttpVerb's value(), not from the custom
            // annotation.
            HttpVerb genericHttpMethod = annotation.annotationType().getAnnotation(HttpVerb.class);
            if (genericHttpMethod != null) {
                httpMethods.add(genericHttpMethod.value());
            }
        }
    }
    
    private static void parseConsumedMime(MethodMetadata methodMetadata) {
        ConsumedMime consumedMime = methodMetadata.getReflectionMethod().getAnnotation(ConsumedMime.class);
        if (consumedMime != null) {
            // The description is the annotation name plus Method.toString(), so a duplicate
            // warning names the exact method signature.
            parseMediaTypes("@ConsumedMime " + methodMetadata.getReflectionMethod(), consumedMime.value(), methodMetadata.getConsumedMime());
        }
    }
    
    private static void parseProducedMime(MethodMetadata methodMetadata) {
        ProducedMime producedMime = methodMetadata.getReflectionMethod().getAnnotation(ProducedMime.class);
        if (producedMime != null) {
            parseMediaTypes("@ProducedMime " + methodMetadata.getReflectionMethod(), producedMime.value(), methodMetadata.getProducedMime());
            // Priority is set only when ProducedMime is present; otherwise it stays at
            // MethodMetadata's default of 0.0.
            methodMetadata.setProducePriority(producedMime.priority());
        }
    }
    
    private static void parseMediaTypes(String description, String[] mediaTypeStrings, Set<MediaType> mediaTypes) {
        for (String mimeTypeString : mediaTypeStrings) {
            MediaType newMediaType = MediaType.valueOf(mimeTypeString);
            // A repeated media type, such as the same string listed twice, only logs a localized
            // warning. The add below is then a no-op on the set, so collection continues with one
            // entry.
            if (mediaTypes.contains(newMediaType)) {
                L10n localizedMessage = new L10nRest("MetadataCollector.duplicateMediaType").arg(newMediaType).arg(description);
                logger.warn(localizedMessage);
            }
            mediaTypes.add(newMediaType);
        }       
    }
    
    private static void processFormalParameters(MethodMetadata methodMetadata) {
        Method reflectionMethod = methodMetadata.getReflectionMethod();
        // For a method, both arrays have one entry per declared parameter, so index pos pairs each
        // type with its own annotations. A method with no parameters gets an empty list.
        Annotation[][] paramAnnotations = reflectionMethod.getParameterAnnotations();
        Class<?>[] paramTypes = reflectionMethod.getParameterTypes();
        int limit = paramTypes.length;
        for (int pos = 0; pos < limit; pos++) {
            FormalParameterMetadata fpm = createNewFormalParameterMetadata(paramAnnotations[pos], paramTypes[pos]);
            methodMetadata.getFormalParameters().add(fpm);
        }
    }
    
    static FormalParameterMetadata createNewFormalParameterMetadata(Annotation[] annotations, Class<?> type) {
        FormalParameterMetadata fpm = new FormalParameterMetadata();
        fpm.setType(type);
        // Each binding is looked up on its own, so a parameter may end up with both, either or
        // neither.
        parseUriVariableBinding(fpm, annotations);
        parseQueryVariableBinding(fpm, annotations);
        return fpm;
    }
    
    private static void parseUriVariableBinding(FormalParameterMetadata fpm, Annotation[] annotations) {
        UriVariableBinding uriVariableBinding = findAnnotation(annotations, UriVariableBinding.class);
        if (uriVariableBinding != null) { 
            fpm.setUriVariableBinding(new FormalParameterMetadata.UriVariableBinding(uriVariableBinding.value()));
        }
    }
    
    private static void parseQueryVariableBinding(FormalParameterMetadata fpm, Annotation[] annotations) {
        // Only the first QueryVariableBinding in the array is used; required and namespace are
        // copied as the annotation gives them.
        QueryVariableBinding qvbAnnotation = findAnnotation(annotations, QueryVariableBinding.class);
        if (qvbAnnotation != null) {
            FormalParameterMetadata.QueryVariableBinding qvb = 
                new FormalParameterMetadata.QueryVariableBinding(qvbAnnotation.value(), qvbAnnotation.required(), qvbAnnotation.namespace());
            fpm.setQueryVariableBinding(qvb);
        }        
    }
    
    /**
     * Returns the first annotation that is an instance of searchFor, cast to that type, or null
     * when none match or the array is empty.
     */
    private static <T extends Annotation> T findAnnotation(Annotation[] annotations, Class<T> searchFor) {
        for (Annotation annotation : annotations) {
            if (searchFor.isInstance(annotation)) {
                return searchFor.cast(annotation);
            }
        }
        return null;
    }
    
    /**
     * A method qualifies as soon as one of its annotations matches: one meta-annotated with
     * HttpVerb, or HttpMethods, ConsumedMime or ProducedMime itself. A method carrying only a
     * media-type annotation therefore qualifies, yet it may end up with an empty HTTP method set.
     */
    static boolean isUrletFrameworkMethod(Method javaMethod) {
        for (Annotation annotation : javaMethod.getAnnotations()) {
            // check custom HTTP Methods
            Class<? extends Annotation> annotationType = annotation.annotationType();
            if (annotationType.isAnnotationPresent(HttpVerb.class)) {
                return true;
            }
            // check default HTTP-Methods
            if (annotationType.equals(HttpMethods.class)) {
                return true;
            }
            // check consumed media types
            if (annotationType.equals(ConsumedMime.class)) {
                return true;
            }
            // check produces media types
            if (annotationType.equals(ProducedMime.class)) {
                return true;
            }
        }
        return false;
    }

}
