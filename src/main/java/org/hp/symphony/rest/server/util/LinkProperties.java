/*
 * Collects URI template variables and query parameters for building a link, through chained
 * setters that return this. Query parameters map each name to an array of values.
 */
package org.hp.symphony.rest.server.util;

import java.util.HashMap;
import java.util.Map;

import org.hp.symphony.rest.uri.UriTemplateVariables;

public class LinkProperties {
	private UriTemplateVariables templateParams;
	private Map<String, String[]> queryParams;

	public LinkProperties() {
		templateParams = new UriTemplateVariables();
		queryParams = new HashMap<String, String[]>();
	}

	public LinkProperties(UriTemplateVariables tp) {
		templateParams = new UriTemplateVariables(tp);
		queryParams = new HashMap<String, String[]>();
	}

	/**
	 * Appends rather than replaces: adding b and then c under x gives x -> [b, c], by copying the
	 * old values into an array one element longer.
	 */
	public LinkProperties addQueryParam(String key, String val) {
		String[] values = queryParams.get(key);
		if (values == null) {
			queryParams.put(key, new String[] { val });
		} else {
			// append the value to the existing ones
			String[] extendedValues = new String[values.length + 1];
			System.arraycopy(values, 0, extendedValues, 0, values.length);
			extendedValues[extendedValues.length - 1] = val;
			this.queryParams.put(key, extendedValues);
		}

		return this;
	}

	/**
	 * Replaces any existing values for the name and stores the array as given.
	 */
	public LinkProperties setQueryParam(String param, String[] val) {
		queryParams.put(param, val);
		return this;
	}
	
	public LinkProperties setQueryParam(String param, String val) {
		queryParams.put(param, new String[]{val});
		return this;
	}

	public LinkProperties setUriVar(String var, String val) {
		templateParams.put(var, val);
		return this;
	}

	/**
	 * Returns the live map, so changes made through it affect this object.
	 */
	public Map<String, String[]> getQueryParams() {
		return queryParams;
	}

	public UriTemplateVariables getTemplateParams() {
		return templateParams;
	}
}
