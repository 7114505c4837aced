/*
 * Fills an error document's metadata from a thrown exception, with the detail set by
 * errorResponseLevel. With override, the configured default message replaces the exception text;
 * with message, the localized message is used; with stacktrace, the stack trace is added as
 * content. The level and default message are read by both init overloads, so they must be set
 * before init is called.
 */
package com.hp.symphony.rest.server.exception;

import com.hp.symphony.rest.util.ExceptionHelper;

import java.util.UUID;

import org.hp.symphony.rest.RestException;
import org.hp.symphony.rest.resource.meta.DocumentMetadata;
import org.hp.symphony.rest.resource.meta.model.TextBean;
import org.hp.symphony.rest.server.exception.AbstractRestExceptionResource;

public class RestExceptionResource extends AbstractRestExceptionResource {

    /**
     * Lower-case constant names match the enum values as written.
     */
    static public enum ErrorResponseLevel { override, message, stacktrace };

    private static final String ID_PREFIX = "urn:uuid:";

    private String title;
    private String errorMessage;
    private String stackTrace = null;

    /**
     * When left null, neither override nor stacktrace matches, so it behaves like message.
     */
    private ErrorResponseLevel errorResponseLevel;
    private String errorResponseDefaultMessage;

    @Override
    public void init(Throwable t) {
        this.setMeta(new DocumentMetadata());

        if(errorResponseLevel != ErrorResponseLevel.override) {
            this.errorMessage = t.getLocalizedMessage();
            // When the exception has no message, its class name is used as both summary and title.
            if(errorMessage == null){
                errorMessage = t.getClass().getName();
            }
            this.title = this.errorMessage;
        }
        else {
            this.errorMessage = this.errorResponseDefaultMessage;
            this.title = this.errorMessage;
        }

        if(errorResponseLevel == ErrorResponseLevel.stacktrace) {
            this.stackTrace = ExceptionHelper.stackTraceToString(t);
        }

        init();
    }

    @Override
    public void init(RestException restExc) {
        this.setMeta(new DocumentMetadata());

        if(errorResponseLevel != ErrorResponseLevel.override) {
            this.errorMessage = restExc.getLocalizedMessage();
            // For a RestException the title is the error code when one is present, and otherwise
            // the message.
            title = restExc.getCode() != null ? restExc.getCode().toString() : errorMessage;
        }
        else{
            this.errorMessage = this.errorResponseDefaultMessage;
            this.title = this.errorMessage;
        }

        if(errorResponseLevel == ErrorResponseLevel.stacktrace) {
            this.stackTrace = ExceptionHelper.stackTraceToString(restExc);
        }

        init();
    }

    /**
     * Each call assigns a fresh random id such as "urn:uuid:" followed by a UUID, stamps the
     * current time, and skips any field that is null.
     */
    protected void init(){
        this.getMeta().setId(ID_PREFIX + UUID.randomUUID());
        this.getMeta().setUpdated(System.currentTimeMillis());
        if(title != null){
            this.getMeta().setTitle(new TextBean(title));
        }
        if(stackTrace != null){
            this.getMeta().setContent(new TextBean(stackTrace));
        }
        if(errorMessage != null){
            this.getMeta().setSummary(new TextBean(errorMessage));
        }
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setStackTrace(String stackTrace) {
        this.stackTrace = stackTrace;
    }

    public String getStackTrace() {
        return stackTrace;
    }

    public void setErrorResponseLevel(ErrorResponseLevel errorResponseLevel) {
        this.errorResponseLevel = errorResponseLevel;
    }

    public ErrorResponseLevel getErrorResponseLevel() {
        return errorResponseLevel;
    }

    public void setErrorResponseDefaultMessage(String errorResponseDefaultMessage) {
        this.errorResponseDefaultMessage = errorResponseDefaultMessage;
    }

    public String getErrorResponseDefaultMessage() {
        return errorResponseDefaultMessage;
    }
}
