/*
 * Mutable bean describing an alias: a URI template mapped onto a dispatched URI template, with
 * fixed values for the dispatched template's variables and request parameters, plus an optional
 * workspace and collection title. Values come either through a constructor or through the
 * no-argument constructor followed by the setters. The two maps are kept by reference, so a
 * caller's later changes to them show through the getters.
 */
package org.hp.symphony.rest.server.registry;

import java.util.Map;

public class UrletAlias {

	/**
	 * Delegates to the full constructor and leaves the workspace and collection title null.
	 */
	public UrletAlias(String aliasUriTemplate,
			String dispatchedUriTemplate,
			Map<String, String> dispatchedUriVariables,
			Map<String, String> dispatchedRequestParameters) {
		this(aliasUriTemplate, dispatchedUriTemplate, null, null, dispatchedUriVariables, dispatchedRequestParameters);
	}

	/**
	 * Assigns each argument to its field without any checks, so every argument may be null.
	 */
	public UrletAlias(String aliasUriTemplate,
			String dispatchedUriTemplate,
			String aliasWorkspace,
			String aliasCollectionTitle,
			Map<String, String> dispatchedUriVariables,
			Map<String, String> dispatchedRequestParameters) {
		super();
		this.aliasUriTemplate = aliasUriTemplate;
		this.dispatchedUriTemplate = dispatchedUriTemplate;
		this.aliasWorkspace = aliasWorkspace;
		this.aliasCollectionTitle = aliasCollectionTitle;
		this.dispatchedUriVariables = dispatchedUriVariables;
		this.dispatchedRequestParameters = dispatchedRequestParameters;
	}
	
	/**
	 * Leaves every field null until the setters fill it in.
	 */
	public UrletAlias(){}
	
	private String aliasUriTemplate;
	private String dispatchedUriTemplate;
	private String aliasWorkspace;
	private String aliasCollectionTitle;
	private Map<String, String> dispatchedUriVariables;
	private Map<String, String> dispatchedRequestParameters;

	public String getAliasUriTemplate() {
		return aliasUriTemplate;
	}
	public void setAliasUriTemplate(String aliasUriTemplate) {
		this.aliasUriTemplate = aliasUriTemplate;
	}
	public String getDispatchedUriTemplate() {
		return dispatchedUriTemplate;
	}
	public void setDispatchedUriTemplate(String dispatchedUriTemplate) {
		this.dispatchedUriTemplate = dispatchedUriTemplate;
	}
	public Map<String, String> getDispatchedUriVariables() {
		return dispatchedUriVariables;
	}
	public void setDispatchedUriVariables(
			Map<String, String> dispatchedUriVariables) {
		this.dispatchedUriVariables = dispatchedUriVariables;
	}
	public Map<String, String> getDispatchedRequestParameters() {
		return dispatchedRequestParameters;
	}
	public void setDispatchedRequestParameters(
			Map<String, String> dispatchedRequestParameters) {
		this.dispatchedRequestParameters = dispatchedRequestParameters;
	}
	public String getAliasWorkspace() {
		return aliasWorkspace;
	}
	public void setAliasWorkspace(String aliasWorkspace) {
		this.aliasWorkspace = aliasWorkspace;
	}
	public String getAliasCollectionTitle() {
		return aliasCollectionTitle;
	}
	public void setAliasCollectionTitle(String aliasCollectionTitle) {
		this.aliasCollectionTitle = aliasCollectionTitle;
	}
	
}
