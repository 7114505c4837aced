package com.hp.symphony.rest.server.registry.index;

import com.hp.symphony.rest.server.registry.AliasUrletRecord;
import com.hp.symphony.rest.server.registry.SearchMethodState;

import java.util.HashMap;
import java.util.Map;

import org.hp.symphony.rest.uri.UriTemplateVariables;

/**
 * Used by {@link PathToUrletIndex} for recording {@link AliasUrletRecord}s.
 */
class AliasUrletRecordHolder extends UrletRecordHolderImpl {

    private final AliasUrletRecord aliasUrletRecord;

    /**
     * Creates new {@link AliasUrletRecordHolder} holding the
     * {@link AliasUrletRecord}.
     * 
     * @param aliasUrletRecord
     *            holded {@link AliasUrletRecord}.
     */
    AliasUrletRecordHolder(AliasUrletRecord aliasUrletRecord) {
        super(aliasUrletRecord);
        this.aliasUrletRecord = aliasUrletRecord;
    }

    /**
     * The superclass search runs first so that the path variables it matched exist before the
     * alias values are derived from them.
     */
    @Override
    public void findMethod(SearchMethodState searchState) {
        super.findMethod(searchState);
        postProcessState(searchState);
    }

    /**
     * Fills <code>searchState</code> with searched
     * <code>getRequestParameters()</code> and with values of
     * <code>getVariables()</code>.
     * 
     * @param searchState
     *            {@link SearchMethodState} to be postprocessed
     */
    private void postProcessState(SearchMethodState searchState) {
        UriTemplateVariables variableValues = searchState.getMatchedTemplateVariables();
        postProcessPathVariables(variableValues);
        postProcessRequestParameters(variableValues, searchState);
    }

    /**
     * Postprocess matched path variables.
     * 
     * @param variableValues
     *            values of already matched path variables
     */
    private void postProcessPathVariables(UriTemplateVariables variableValues) {
        if (aliasUrletRecord.getVariables() != null) {
            for (String variableName : aliasUrletRecord.getVariables().getVariableNames()) {
                Object value = aliasUrletRecord.getVariables().get(variableName);
                if (value instanceof String) {
                    if (((String) value).startsWith("{") && ((String) value).endsWith("}")) {
                        String strValue = (String) value;
                        variableValues.put(variableName,
                                variableValues.get(strValue.substring(1, strValue.length() - 1)));
                        continue;
                    }
                }
                variableValues.put(variableName, value);
            }
        }
    }

    /**
     * Postprocess matched request parameters.
     * 
     * @param variableValues
     *            values of already matched path variables
     * @param searchState
     *            {@link SearchMethodState} to be filled with
     *            <code>getRequestParameters()</code> of
     *            <code>aliasUrletRecord</code>
     */
    private void postProcessRequestParameters(UriTemplateVariables variableValues, SearchMethodState searchState) {
        if (aliasUrletRecord.getRequestParameters() != null) {
            // The parameters are copied so that substituting values through setValue never changes
            // the alias record's own map.
            Map<String, String> reqParameters = new HashMap<String, String>(aliasUrletRecord.getRequestParameters());
            for (Map.Entry<String, String> reqParameter : reqParameters.entrySet()) {
                String value = reqParameter.getValue();
                if (value.startsWith("{") && value.endsWith("}")) {
                    // "{name}" is replaced by the matched variable's string form. Literal values
                    // stay as they are.
                    reqParameter.setValue(variableValues.getAsString(value.substring(1, value.length() - 1)));
                }
            }
            // State is only replaced when the alias defines parameters. Otherwise any parameters
            // already in searchState are left untouched.
            searchState.setReqParameters(reqParameters);
        }
    }
}
