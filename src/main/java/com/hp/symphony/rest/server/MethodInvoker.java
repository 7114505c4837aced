/*
 * Runs one request once the search has chosen a urlet method. It builds the REST context, binds
 * the search's raw variables to the Java parameters, invokes the method reflectively and
 * serializes the returned value with status OK. Exceptions from the call or from serialization
 * become the error resource's representation, with a status from the ErrorMapper. If rendering
 * that fails too, it falls back to sendError. invoke sets outputMediaType and restContext first,
 * and the binding, writing and error paths all read them afterwards.
 */
package com.hp.symphony.rest.server;

import com.hp.symphony.rest.server.exception.RestExceptionResourceCallback;
import com.hp.symphony.rest.server.registry.FormalParameterRecord;
import com.hp.symphony.rest.server.registry.SearchMethodState;
import com.hp.symphony.rest.server.registry.UrletMethodRecord;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;

import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hp.symphony.rest.RestException;
import org.hp.symphony.rest.mime.MediaType;
import org.hp.symphony.rest.representation.Representation;
import org.hp.symphony.rest.resource.meta.CollectionMetadata;
import org.hp.symphony.rest.resource.meta.model.GeneratorBean;
import org.hp.symphony.rest.resource.model.CollectionResource;
import org.hp.symphony.rest.server.Response;
import org.hp.symphony.rest.server.ServerRestException;
import org.hp.symphony.rest.server.exception.AbstractRestExceptionResource;
import org.hp.symphony.rest.server.util.HttpStatusCodes;
import org.hp.symphony.rest.uri.UriTemplate;

/**
 * Invokes the urlet method found by the search and writes its result, or the error document, to the response.
 */
class MethodInvoker {
    private static final Log logger = LogFactory.getLog(MethodInvoker.class);

    private final EnhancedRequest request;
    private final SearchMethodState state;
    private final HttpServletResponse response;
    private final String baseUri;
    private final MethodInvokerParameter parameter;
    private final RestExceptionResourceCallback restExceptionResourceCallback;

    /**
     * Both are null until invoke assigns them.
     */
    private MediaType outputMediaType;
    private RestContextImpl restContext;

    MethodInvoker(EnhancedRequest request, SearchMethodState state, HttpServletResponse response, String baseUri,
            MethodInvokerParameter parameter, RestExceptionResourceCallback restExceptionResourceCallback) {
        this.request = request;
        this.state = state;
        this.response = response;
        this.baseUri = baseUri;
        this.parameter = parameter;
        this.restExceptionResourceCallback = restExceptionResourceCallback;
    }

    void invoke() throws IOException {
        // The response is written in the mapped type; the default MimeTypeMapper returns the
        // negotiated type unchanged.
        outputMediaType = parameter.getMimeTypeMapper().map(state.getResultMediaType());
        try {
            restContext = new RestContextImpl(request, response, request.getInputMediaType(), outputMediaType, baseUri,
                    UriTemplate.normalizeUriTemplateString(request.getRequestPath()), !parameter.isDefaultUrisRelative(),
                    state, parameter.getUrletRegistry());
        } catch (RestException e) {
            // No context exists yet for the error resource to render with, so a plain servlet
            // error is sent instead.
            response.sendError(parameter.getErrorMapper().getHttpStatus(e.getCode()), e.getLocalizedMessage());
            return;
        }

        Object result;
        try {
            result = invokeMethod();
        } catch (Exception e) {
            writeException(e);
            return;
        }
        // Writing is guarded only against RuntimeException, so an IOException from the response
        // reaches the caller rather than the error document. Checked exceptions can only come from
        // the method call above.
        try {
            setGenerator(result);
            write(result, outputMediaType);
        } catch (RuntimeException e) {
            writeException(e);
        }
    }

    private Object invokeMethod() throws Exception {
        UrletMethodRecord methodRecord = state.getUrletMethodRecord();
        Object urlet = state.getUrletRecord().getUrletInstance(methodRecord);
        Object[] args = bindArguments(methodRecord);
        try {
            return methodRecord.getJavaMethod().invoke(urlet, args);
        } catch (InvocationTargetException e) {
            // The urlet's own exception is unwrapped so writeException sees it and the ErrorMapper
            // can read a RestException code. An Error is rethrown as an Error because casting it
            // to Exception would fail; it then escapes invoke uncaught.
            if (e.getCause() instanceof Error) {
                throw (Error) e.getCause();
            }
            throw (Exception) e.getCause();
        }
    }

    private Object[] bindArguments(UrletMethodRecord methodRecord) {
        // The raw values are strings from the path or query, and the loop replaces each with its
        // converted value. It indexes the formal parameters by position, so args must not be
        // longer than that array.
        Object[] args = methodRecord.bindVariablesToParameters(state);
        FormalParameterRecord[] formalParameters = methodRecord.getFormalParameters();
        for (int i = 0; i < args.length; i++) {
            FormalParameterRecord formalParameter = formalParameters[i];
            switch (formalParameter.getParameterType()) {
            case NO_ANNOTATION:
                // An unannotated parameter receives the RestContextImpl when its declared type can
                // hold one, such as the class itself, a supertype or Object. Otherwise it receives
                // null.
                args[i] = formalParameter.getJavaType().isAssignableFrom(RestContextImpl.class) ? restContext : null;
                break;
            case PATH_VARIABLE:
                // A path variable may arrive as a String or a String[]. Any other value, including
                // null, is passed on unconverted.
                if (args[i] instanceof String) {
                    args[i] = formalParameter.getConvertor().convert((String) args[i]);
                } else if (args[i] instanceof String[]) {
                    args[i] = formalParameter.getConvertor().convertArray((String[]) args[i]);
                }
                break;
            case QUERY_VARIABLE:
                // Query values always come as arrays. An array parameter gets all of them
                // converted, while a scalar parameter gets only the first. For example,
                // ?tag=a&tag=b gives "a" to a String parameter. An absent parameter is passed to
                // convert as null.
                String[] values = (String[]) args[i];
                if (formalParameter.getJavaType().isArray()) {
                    args[i] = formalParameter.getConvertor().convertArray(values);
                } else {
                    args[i] = formalParameter.getConvertor().convert(values == null ? null : values[0]);
                }
                break;
            }
        }
        return args;
    }

    private void setGenerator(Object result) {
        // Only collection results with metadata and no generator of their own are filled in, so a
        // generator the urlet set itself is kept. A null configured generator disables this step.
        if (parameter.getGenerator() != null && result instanceof CollectionResource) {
            CollectionMetadata meta = ((CollectionResource<?>) result).getMeta();
            if (meta != null && meta.getGenerator() == null) {
                meta.setGenerator(new GeneratorBean(parameter.getGenerator()));
            }
        }
    }

    private void write(Object result, MediaType mediaType) throws IOException {
        // OK is passed in as the default, and the status actually set is read back from the
        // serializer. It goes on the response before the headers and the body.
        ResponseSerializer serializer = ResponseSerializer.getInstance(HttpStatusCodes.OK, result, restContext, state);
        response.setStatus(serializer.getStatus());
        serializer.writeHeaders(response);
        // A null result, or a Response without a representation, writes status and headers but no
        // content type.
        boolean hasBody = result != null
            && !(result instanceof Response && ((Response) result).getRepresentation() == null);
        if (hasBody && mediaType != null) {
            response.setContentType(serializer.modifyResponseType(mediaType).toString());
        }
        serializer.writeBody(response);
    }

    /**
     * Writes the response of a <code>ServerRestException</code>, or the error document with the status
     * of the exception.
     */
    private void writeException(Exception e) throws IOException {
        // A ServerRestException that carries its own Response is written as an ordinary result,
        // with no logging and no error resource.
        if (e instanceof ServerRestException && ((ServerRestException) e).getResponse() != null) {
            write(((ServerRestException) e).getResponse(), outputMediaType);
            return;
        }
        // Any exception other than a RestException is an internal error. Statuses of internal
        // error or above are logged at error level, and lower ones only when debug is enabled.
        int status = e instanceof RestException
            ? parameter.getErrorMapper().getHttpStatus(((RestException) e).getCode())
            : HttpStatusCodes.INTERNAL_ERROR;
        if (status >= HttpStatusCodes.INTERNAL_ERROR) {
            logger.error(e.getLocalizedMessage(), e);
        } else if (logger.isDebugEnabled()) {
            logger.debug(e.getLocalizedMessage(), e);
        }
        // Once the response is committed, its status and headers can no longer change, so nothing
        // more is attempted. reset discards any headers or buffered output left by the failed
        // write.
        if (response.isCommitted()) {
            return;
        }
        response.reset();
        try {
            AbstractRestExceptionResource errorResource = restExceptionResourceCallback.getRestExceptionResource();
            if (e instanceof RestException) {
                errorResource.init((RestException) e);
            } else {
                errorResource.init(e);
            }
            errorResource.setRestContext(restContext);
            MediaType mediaType = outputMediaType;
            Representation<?> representation = errorResource.getRepresentation(mediaType);
            if (representation == null) {
                // If the negotiated type has no representation, an Atom entry is preferred when
                // available, otherwise the first type the resource lists.
                mediaType = errorResource.isRepresentationAvailable(MediaType.ATOM_ENTRY) ? MediaType.ATOM_ENTRY
                    : errorResource.getRepresentationsMimeTypes()[0];
                representation = errorResource.getRepresentation(mediaType);
            }
            write(new Response(status, representation), mediaType);
        } catch (RuntimeException writeFailure) {
            logger.error(writeFailure.getLocalizedMessage(), writeFailure);
            if (!response.isCommitted()) {
                response.reset();
                response.sendError(status, e.getLocalizedMessage());
            }
        }
    }
}
