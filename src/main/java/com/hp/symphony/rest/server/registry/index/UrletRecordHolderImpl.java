package com.hp.symphony.rest.server.registry.index;

import com.hp.symphony.rest.http.StandardHttpMethods;
import com.hp.symphony.rest.server.EnhancedRequest;
import com.hp.symphony.rest.server.registry.SearchMethodState;
import com.hp.symphony.rest.server.registry.UrletMethodRecord;
import com.hp.symphony.rest.server.registry.UrletRecord;
import com.hp.symphony.rest.server.registry.index.error.MethodNotAllowedError;
import com.hp.symphony.rest.server.registry.index.error.NotAcceptableError;
import com.hp.symphony.rest.server.registry.index.error.UnsupportedMediaTypeError;
import com.hp.symphony.rest.server.registry.index.error.WrongQueryParametersError;
import com.hp.symphony.rest.util.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hp.symphony.rest.http.AcceptHeader;
import org.hp.symphony.rest.mime.MediaType;

/**
 * Indexes the method records of one urlet record by HTTP method and picks the one matching a
 * request. Filters run in order (HTTP method, content type, query parameters, Accept header). The
 * first filter that fails records an error in the search state, and the search stops there.
 */
public class UrletRecordHolderImpl
        implements UrletRecordHolder {

    static private final Log logger = LogFactory.getLog(UrletRecordHolderImpl.class);

    private final UrletRecord urletRecord;
    // Maps each HTTP method to the urlet methods handling it.
    private final Map<String, MediaTypesWithMethodsList> method2MimeList;

    // Query variable priority multiplier.
    static private final int QUERY_VAR_PRIORITY = 1024;

    /**
     * A null record is rejected at once. The index is built only here, and no method shown changes
     * it afterwards.
     */
    UrletRecordHolderImpl(final UrletRecord _urletRecord) {
        if (_urletRecord == null) {
            throw new NullPointerException("urletRecord"); //$NON-NLS-1$
        }
        urletRecord = _urletRecord;
        method2MimeList = new HashMap<String, MediaTypesWithMethodsList>();
        // Create method records (by HTTP method and media type indices).
        prepareMethodRecordIndices();
        if (logger.isDebugEnabled()) {
            logger.debug(String.format("Created new %s", //$NON-NLS-1$
                                       toString()));
        }
    }

    /**
     * Builds index lists for urletMethodRecords contained in this urletRecord.
     */
    private void prepareMethodRecordIndices() {
        for (UrletMethodRecord methodRecord : getUrletRecord().getMethodRecords()) {
            for (String httpMethod : methodRecord.getHttpMethods()) {
                // Methods without a body are indexed for the types they produce, methods with a
                // body for the types they consume. A record serving several HTTP methods goes into
                // each method's list.
                if (!StandardHttpMethods.METHODS_WITH_BODY.contains(httpMethod)) {
                    MediaTypesWithMethodsList producedMimeMethodList = getMethodList(method2MimeList, httpMethod);
                    producedMimeMethodList.addProduced(methodRecord);
                } else {
                    MediaTypesWithMethodsList consumedMimeMethodList = getMethodList(method2MimeList, httpMethod);
                    consumedMimeMethodList.addConsumed(methodRecord);
                }
            }
        }

    }

    /**
     * Get consumed or produced mime list for given HTTP verb.
     */
    static private MediaTypesWithMethodsList getMethodList(final Map<String, MediaTypesWithMethodsList> map,
                                                           final String httpMethod) {

        MediaTypesWithMethodsList result = map.get(httpMethod);
        if (result == null) {
            result = new MediaTypesWithMethodsList();
            map.put(httpMethod, result);
        }
        return result;
    }

    public UrletRecord getUrletRecord() {
        return urletRecord;
    }

    @Override
    public String toString() {
        return String.format("%s: \n\tUrletRecord: %s \n\tMethod2MimeList: %s", //$NON-NLS-1$
                             getClass().getName(),
                             String.valueOf(urletRecord),
                             StringUtils.valueOf(method2MimeList));
    }

    /**
     * Search for method that matches <code>request</code> requirements.
     *
     * @param searchState
     *            the object to store the matched method and/or error.
     */
    public void findMethod(final SearchMethodState searchState) {

        EnhancedRequest request = searchState.getEnhancedRequest();
        MediaTypesWithMethodsList methodPairList;
        methodPairList = searchByHttpMethod(request, searchState);
        if (searchState.isFailed()) {
            return;
        }
        if (logger.isDebugEnabled()) {
            logger.debug(String.format("Found: %s", //$NON-NLS-1$
                                       methodPairList));
        }

        methodPairList = limitByContentType(request, searchState, methodPairList);
        if (searchState.isFailed()) {
            return;
        }
        if (logger.isDebugEnabled()) {
            logger.debug(String.format("Limit by content type: %s", //$NON-NLS-1$
                                       methodPairList));
        }

        methodPairList = limitByQuery(request, searchState, methodPairList);
        if (searchState.isFailed()) {
            return;
        }
        if (logger.isDebugEnabled()) {
            logger.debug(String.format("Limit by query: %s", //$NON-NLS-1$
                                       methodPairList));
        }

        limitByAccept(methodPairList, request, searchState);
        if (logger.isDebugEnabled()) {
            logger.debug(String.format("Limit by accept: %s", //$NON-NLS-1$
                                       methodPairList));
        }
    }

    /**
     * Filter the list by HTTP method.
     * Uses {@link #method2MimeList}.
     * Selects methods that could handle <code>request</code>.
     *
     * @param searchState
     *            to put error if any.
     * @return candidates for method.
     */
    private MediaTypesWithMethodsList searchByHttpMethod(final EnhancedRequest request,
                                                         final SearchMethodState searchState) {

        MediaTypesWithMethodsList methodPairList = method2MimeList.get(request.getHttpMethod());
        // An HTTP method that is not indexed yields 405, listing the indexed methods. The null
        // return is never used, because findMethod stops on the failed state.
        if (methodPairList == null) {
            searchState.setError(new MethodNotAllowedError(request.getHttpMethod(), method2MimeList.keySet()));
            return null;
        }
        return methodPairList;
    }

    /**
     * Entry subtypes win. Feed subtypes are tried only when no candidate handles an entry subtype.
     */
    private MediaTypesWithMethodsList atomTypeRelaxedSearch(final MediaTypesWithMethodsList originalList) {
        MediaTypesWithMethodsList limitedList = originalList.limitToSubtypesOf(MediaType.ATOM_ENTRY);
        if (limitedList.isEmpty()) {
            limitedList = originalList.limitToSubtypesOf(MediaType.ATOM_FEED);
        }
        return limitedList;
    }

    /**
     * Filter the list by content type.
     *
     * @param request
     *            the request that should be consumed to meet the user
     *            requirements.
     * @param searchState
     *            to put error if any.
     * @return the input parameter if <code>request</code> does not contain a
     *         body; or the list of candidates that consumes the content type
     *         prescribed by the request.
     */
    private MediaTypesWithMethodsList limitByContentType(final EnhancedRequest request,
                                                         final SearchMethodState searchState,
                                                         final MediaTypesWithMethodsList methodPairList) {
        MediaTypesWithMethodsList result = methodPairList;
        // Only methods that carry a body are narrowed by content type. Any other method keeps the
        // list it was given.
        if (StandardHttpMethods.METHODS_WITH_BODY.contains(request.getHttpMethod())) {
            MediaType contentType = request.getInputMediaType();
            MediaTypesWithMethodsList limitedPairList = methodPairList.limitToSubtypesOf(contentType);
            // When nothing consumes the generic atom type itself, the search is retried with the
            // atom entry and feed subtypes.
            if (limitedPairList.isEmpty()
                && MediaType.ATOM.equals(contentType)) {
                limitedPairList = atomTypeRelaxedSearch(methodPairList);
            }
            if (limitedPairList.isEmpty()) {
                searchState.setError(new UnsupportedMediaTypeError(contentType, methodPairList.getMediaTypes()));
                return null;
            }
            result = limitedPairList;
        }
        return result;
    }

    /**
     * Filter the list by query parameters.
     *
     * @param request
     *            the request that should be consumed to meet the user
     *            requirements.
     * @param searchState
     *            to put error if any.
     * @return list with query parameters weights.
     */
    private MediaTypesWithMethodsList limitByQuery(final EnhancedRequest request,
                                                   final SearchMethodState searchState,
                                                   MediaTypesWithMethodsList methodPairList) {
        methodPairList = limitListByQuery(request, methodPairList);
        // An empty list means no candidate fits the request's query parameters. The empty list is
        // still returned, so callers must check the failed state.
        if (methodPairList.isEmpty()) {
            searchState.setError(new WrongQueryParametersError(urletRecord.getQueryVariables(),
                                                               request.getBaseServletRequest().getParameterNames()));
        }
        return methodPairList;
    }

    /**
     * Find the query parameter list intersection (actual request parameter
     * names are intersected with urlet query variables).
     *
     * @param request
     *            the method parameters to intersect.
     * @return unmodifiable intersection between actual request parameter names
     *         and {@link #urletRecord} query variables.
     */
    private Set<String> getIntersection(final EnhancedRequest request) {
        final Set<String> queryParameters = urletRecord.getQueryVariables();
        Set<String> intersection;

        // When the urlet declares no query variables, every actual parameter is ignored. Only
        // methods with no mandatory variables can then pass.
        if (queryParameters.isEmpty()) {
            // ignore actual query parameters.
            intersection = Collections.emptySet();
        } else {
            // Actual parameter names are narrowed to the declared variables, so an undeclared
            // parameter never rules a method out.
            Set<String> actualParameters = new HashSet<String>();
            Enumeration<String> pn = request.getBaseServletRequest().getParameterNames();
            while (pn.hasMoreElements()) {
                actualParameters.add(pn.nextElement());
            }
            // intersection
            actualParameters.retainAll(queryParameters);
            intersection = actualParameters;
        }

        return Collections.unmodifiableSet(intersection);
    }

    /**
     * Filter the list by query parameters.
     *
     * @param request
     *            the request that should be consumed to meet the user
     *            requirements.
     * @return the list candidates that consume the query.
     */
    private MediaTypesWithMethodsList limitListByQuery(final EnhancedRequest request,
                                                       final MediaTypesWithMethodsList methodPairList) {
        final Set<String> intersection = getIntersection(request);
        MediaTypesWithMethodsList workingCopy = new MediaTypesWithMethodsList(methodPairList);
        // Walking backwards lets remove(pos) drop an entry without shifting the positions still to
        // be visited.
        for (int pos = workingCopy.size() - 1; pos >= 0; pos--) {
            final MediaTypesWithMethodsList.PrioritizedUrletMethodRecord pumr;
            pumr = workingCopy.get(pos);
            final UrletMethodRecord umr = pumr.getUrletMethod();
            // A method stays only if all its mandatory variables are present and it accepts every
            // declared parameter that was sent.
            if (intersection.containsAll(umr.getMandatoryQueryVariables())
                && umr.getQueryVariableNames().containsAll(intersection)) {
                // With 3 declared variables the maximum is 3 * 1024 = 3072. If a method has 2
                // optional variables and only one is sent, 1 is unsatisfied, so it gains 3072 -
                // 1024 = 2048. Satisfying every optional variable gains the full 3072.
                final int maxPriority = urletRecord.getQueryVariables().size() * QUERY_VAR_PRIORITY;
                final Set<String> unsatisfiedVars = new HashSet<String>(umr.getOptionalQueryVariables());
                unsatisfiedVars.removeAll(intersection);
                final int priorityChange = maxPriority - unsatisfiedVars.size() * QUERY_VAR_PRIORITY;
                // Add to priority to prefer methods that consume more query
                // variables.
                workingCopy.addToPriority(pos, priorityChange);
            } else {
                // <code>pumr</code> does not handle the query.
                workingCopy.remove(pos);
            }
        }
        return workingCopy;
    }

    static private final AcceptHeader ATOM_ACCEPT_HEADER = new AcceptHeader("application/atom+xml"); //$NON-NLS-1$

    /**
     * Select the method that best matches the Accept header.
     *
     * @param methodPairList
     *            the list of method descriptors to choose from.
     * @param request
     *            the user Accept header to use.
     * @param searchState
     *            to record result or error.
     */
    private void limitByAccept(final MediaTypesWithMethodsList methodPairList,
                               final EnhancedRequest request,
                               final SearchMethodState searchState) {

        // Media types, priorities and methodPairList share the same order, so bestMatch indexes
        // all three.
        List<MediaType> candidateMediaTypes = methodPairList.getMediaTypes();
        List<Integer> prioritiesOfCandidates = methodPairList.getPriorities();

        AcceptEvaluator accept = new AcceptEvaluator(request.getAcceptHeader());
        int bestMatch = accept.findBestMatch(candidateMediaTypes, prioritiesOfCandidates);
        MediaType resultMediaType = null;
        if (bestMatch == -1
            && candidateMediaTypes.contains(MediaType.ATOM)) {
            // No match, but the candidates contain application/atom+xml.
            // Check whether the match failed only because the Accept header
            // asks for the atom entry or feed type.
            boolean entryWouldMatch = accept.findBestMatch(Collections.singletonList(MediaType.ATOM_ENTRY)) != -1;
            boolean feedWouldMatch = accept.findBestMatch(Collections.singletonList(MediaType.ATOM_FEED)) != -1;
            // If the Accept header takes neither atom subtype, bestMatch stays -1 and the wildcard
            // or 406 path below applies.
            if (entryWouldMatch || feedWouldMatch) {
                MediaType toNotMatchWith = null;
                if (!entryWouldMatch) {
                    toNotMatchWith = MediaType.ATOM_ENTRY;
                } else if (!feedWouldMatch) {
                    toNotMatchWith = MediaType.ATOM_FEED;
                }
                List<MediaType> modifiedCandidatesMediaTypes;
                if (toNotMatchWith == null) {
                    // both the atom entry and the atom feed types would match,
                    // so the candidates are used unchanged
                    modifiedCandidatesMediaTypes = candidateMediaTypes;
                } else {
                    // mask the atom type that would not match with the service
                    // document type, so the second search cannot select it.
                    modifiedCandidatesMediaTypes = new ArrayList<MediaType>(candidateMediaTypes);
                    int toMask;
                    // Every occurrence is masked, not just the first.
                    while ((toMask = modifiedCandidatesMediaTypes.indexOf(toNotMatchWith)) != -1) {
                        modifiedCandidatesMediaTypes.set(toMask, MediaType.ATOM_SERVICE_DOCUMENT);
                    }
                }
                // search again after the non-matching types have been masked.
                bestMatch = new AcceptEvaluator(ATOM_ACCEPT_HEADER).findBestMatch(modifiedCandidatesMediaTypes, prioritiesOfCandidates);
                // The entry type is reported whenever it would match, even when both match,
                // whatever candidate the second search selected.
                resultMediaType = (entryWouldMatch)
                    ? MediaType.ATOM_ENTRY
                    : MediaType.ATOM_FEED;
            }
        } else if (bestMatch != -1) {
            resultMediaType = candidateMediaTypes.get(bestMatch);
        }
        if (bestMatch == -1) {
            // A wildcard handler takes any request the Accept header rules out. It is reported
            // with the full wildcard media type.
            if (methodPairList.getWildcardHandler() != null) {
                // Avoid raising an error since there is a wildcard urlet.
                searchState.setResultMediaType(MediaType.FULL_WILDCARD);
                searchState.setUrletMethodRecord(methodPairList.getWildcardHandler());
                return;
            }
            searchState.setError(new NotAcceptableError(request.getAcceptHeader(), candidateMediaTypes));
            return;
        }
        searchState.setResultMediaType(resultMediaType);
        searchState.setUrletMethodRecord(methodPairList.get(bestMatch).getUrletMethod());
    }
}
