package com.hp.symphony.rest.server.registry;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.hp.symphony.rest.server.registry.UrletAlias;
import org.hp.symphony.rest.uri.UriTemplate;
import org.hp.symphony.rest.uri.UriTemplateVariables;

/**
 * A dynamic implementation of the alias Urlet
 */
public class AliasUrletRecord extends UrletRecordWrapper {

  // The uriTemplates of the records (there is only one template)
  private List<UriTemplate> uriTemplates;

  // The context for the request URI template of the records
  private UriTemplateVariables templateVariables;

  // The parameters to set when dispatching request to the method record
  private Map<String, String> requestParameters;

  // The URI template that we will actually use to dispatch to
  private List<UriTemplate> dispatchedUriTemplate;

  // The workspace and collection title for the alias
  private String aliasWorkspace;
  private String aliasCollectionTitle;

  /**
   * Constructor for an alias urlet record given an existing generic urlet and an alias reference
   * 
   * @param urletRecord the existing urlet for which this alias record is for
   * @param alias a reference to the alias reference itself
   */
  AliasUrletRecord(UrletRecord urletRecord, UrletAlias alias) {
    // Anything not overridden here is answered by the wrapped record.
    super(urletRecord);

    // We assume a single normalized URI template
    uriTemplates = Collections.singletonList(UriTemplate.newNormalizedInstance(alias.getAliasUriTemplate()));

    // The dispatched URI template
    dispatchedUriTemplate = Collections.singletonList(UriTemplate.newNormalizedInstance(alias.getDispatchedUriTemplate()));

    // If we have any template variables, set those
    if (alias.getDispatchedUriVariables() != null) {
      templateVariables = new UriTemplateVariables(alias.getDispatchedUriVariables());
    }

    // If we have any request parameters we want to set, set that as well
    if (alias.getDispatchedRequestParameters() != null) {
      // This is a new map, so later changes to the alias's map do not reach this record.
      requestParameters = new HashMap<String, String>(alias.getDispatchedRequestParameters());
    }

    // A null title means the alias defers to the wrapped record. See getWorkspaceTitle and
    // getCollectionTitle.
    this.aliasWorkspace = alias.getAliasWorkspace();
    this.aliasCollectionTitle = alias.getAliasCollectionTitle();
  }

  /**
   * This is always a one-element list. It is separate from getUriTemplates, which holds the alias
   * template that requests are matched against.
   */
  public List<UriTemplate> getDispatchedUriTemplate() {
    return dispatchedUriTemplate;
  }

  @Override
  public List<UriTemplate> getUriTemplates() {
    return uriTemplates;
  }

  /**
   * Returns null when the alias declares no dispatched URI variables, so callers must check for
   * null.
   */
  public UriTemplateVariables getVariables() {
    return templateVariables;
  }

  /**
   * Returns null when the alias declares no dispatched request parameters.
   */
  public Map<String, String> getRequestParameters() {
    return requestParameters;
  }

  @Override
  public String getWorkspaceTitle() {
    return aliasWorkspace != null ? aliasWorkspace : super.getWorkspaceTitle();
  }

  @Override
  public String getCollectionTitle() {
    return aliasCollectionTitle != null ? aliasCollectionTitle : super.getCollectionTitle();
  }
}
