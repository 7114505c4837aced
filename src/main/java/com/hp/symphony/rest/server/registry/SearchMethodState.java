/*
 * Holds the mutable state of one request's search for a matching urlet method. It is created with
 * the request, and the dispatching code then records through setters what it matched: the urlet
 * and method records, template variables, URI template, HTTP method, consumed and produced media
 * types, query variables and a path-record index. A non-null Error marks the search as failed and
 * carries the means to write the failure response. The fields are plain, with no synchronization.
 */
package com.hp.symphony.rest.server.registry;

import com.hp.symphony.rest.server.EnhancedRequest;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;

import org.hp.symphony.rest.mime.MediaType;
import org.hp.symphony.rest.uri.UriTemplate;
import org.hp.symphony.rest.uri.UriTemplateVariables;

public class SearchMethodState {

	private MediaType resultMediaType;
	public void setResultMediaType(MediaType resultMediaType) {
		this.resultMediaType = resultMediaType;
	}
	public MediaType getResultMediaType() {
		return resultMediaType;
	}
	private Map<String, String> reqParameters;
	public void setReqParameters(Map<String, String> reqParameters) {
		this.reqParameters = reqParameters;
	}
	public Map<String, String> getReqParameters() {
		return reqParameters;
	}
	/**
	 * Null means no failure; isFailed reads only this field, so setting it back to null clears the
	 * failed state.
	 */
	private Error error = null;
    /**
     * Stays 0 until setDispatchedPathRecordsIndex is called.
     */
    private int dispatchedPathRecordsIndex;
	@Override
	public String toString() {
		return String.format("%s: \n\tUrletRecord: %s \n\tUrletMethodRecord: %s \n\tUriTemplateVariables: %s",
				getClass().getName(),
				String.valueOf(urletRecord),
				String.valueOf(urletMethodRecord),
				String.valueOf(matchedTemplateVariables));
	}

	public boolean isFailed() {
		return error != null;
	}


	/**
	 * Lets a failed search defer writing its response; serializeResponse writes to the servlet
	 * response and may throw IOException.
	 */
	public interface Error {
		void serializeResponse(HttpServletResponse response)	throws IOException;
	}

	private UrletRecord urletRecord;
	private UrletMethodRecord urletMethodRecord;
	private UriTemplateVariables matchedTemplateVariables;
	private String httpMethod;
	private MediaType matchedConsumedMime;
	private MediaType matchedProducedMediaType;
	private List<String> matchedQueryVariables;

	public UrletRecord getUrletRecord() {
		return urletRecord;
	}

	public void setUrletRecord(UrletRecord urletRecord) {
		this.urletRecord = urletRecord;
	}

	public UrletMethodRecord getUrletMethodRecord() {
		return urletMethodRecord;
	}

	public void setUrletMethodRecord(UrletMethodRecord urletMethodRecord) {
		this.urletMethodRecord = urletMethodRecord;
	}
	
	public UriTemplateVariables getMatchedTemplateVariables() {
		return matchedTemplateVariables;
	}

	public void setMatchedTemplateVariables(
			UriTemplateVariables matchedTemplateVariables) {
		this.matchedTemplateVariables = matchedTemplateVariables;
	}

	public String getHttpMethod() {
		return httpMethod;
	}

	public void setHttpMethod(String httpMethod) {
		this.httpMethod = httpMethod;
	}

	public MediaType getMatchedConsumedMime() {
		return matchedConsumedMime;
	}

	public void setMatchedConsumedMime(MediaType matchedConsumedMime) {
		this.matchedConsumedMime = matchedConsumedMime;
	}

	public MediaType getMatchedProducedMediaType() {
		return matchedProducedMediaType;
	}

	public void setMatchedProducedMediaType(MediaType matchedProducedMediaType) {
		this.matchedProducedMediaType = matchedProducedMediaType;
	}

	public List<String> getMatchedQueryVariables() {
		return matchedQueryVariables;
	}

	public void setMatchedQueryVariables(List<String> matchedQueryVariables) {
		this.matchedQueryVariables = matchedQueryVariables;
	}

	public Error getError() {
		return error;
	}

	public void setError(Error error) {
		this.error = error;
	}

	private EnhancedRequest enhancedRequest;

	public SearchMethodState(EnhancedRequest enhancedRequest) {
		this.enhancedRequest = enhancedRequest;
	}

	public EnhancedRequest getEnhancedRequest() {
		return enhancedRequest;
	}
	
	public int getDispatchedPathRecordsIndex() {
		return dispatchedPathRecordsIndex;
	}

	public void setDispatchedPathRecordsIndex(int dispatchedPathRecordsIndex) {
		this.dispatchedPathRecordsIndex = dispatchedPathRecordsIndex;
	}

	private UriTemplate uriTemplate;

	public void setUriTemplate(UriTemplate uriTemplate) {
		this.uriTemplate = uriTemplate;
	}

	public UriTemplate getUriTemplate() {
		return uriTemplate;
	}

}
