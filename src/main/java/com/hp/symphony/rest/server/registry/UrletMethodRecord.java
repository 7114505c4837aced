package com.hp.symphony.rest.server.registry;

import com.hp.symphony.rest.http.StandardHttpMethods;
import com.hp.symphony.rest.l10n.L10nRest;
import com.hp.symphony.rest.server.registry.metadata.FormalParameterMetadata;
import com.hp.symphony.rest.server.registry.metadata.MethodMetadata;

import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.util.HashSet;
import java.util.Set;

import org.hp.symphony.rest.mime.MediaType;
import org.hp.symphony.rest.uri.UriTemplateVariables;

/**
 * Enhanced representation of a method that was registered as a urlet.
 * 
 * 
 */
public final class UrletMethodRecord {
	/**
	 * The reflected method (and access to all its metadata).
	 */
	private final Method javaMethod;
	/**
	 * Parameters of the method.
	 */
	private final FormalParameterRecord[] formalParameters;
	/**
	 * query parameters of the method
	 */
	private final Set<String> queryVariables;
	/**
	 * mandatory query parameters of the method
	 */
	private final Set<String> mandatoryQueryVariables;

	/**
	 * optional query parameters of the method
	 */
	private final Set<String> optionalQueryVariables;

	/**
	 * Supported HTTP methods.
	 */
	private final Set<String> supportedMethods;

	/**
	 * Supported consumed MIME-types.
	 */
	private final Set<MediaType> consumedMime;

	/**
	 * Supported produced MIME-types.
	 */
	private final Set<MediaType> producedMime;

	/**
	 * Priority for product generation.
	 */
	private final int priority;
	

	@Override
	public String toString() {
		return String.format("UrletMethodRecord: Method %s; ConsumedMime: %s; ProducedMime: %s; Priority: %d; Declaring Class %s",
				javaMethod.getName(),
				String.valueOf(consumedMime),
				String.valueOf(producedMime),
				priority,
				javaMethod.getDeclaringClass().getName()
				);
	}
	/**
	 * Construct the new method record.
	 * 
	 * @param methodMetadata
	 *            Metadata of the new method.
	 */
	public UrletMethodRecord(MethodMetadata methodMetadata) {
		javaMethod = methodMetadata.getReflectionMethod();
		supportedMethods = methodMetadata.getHttpMethod();
		consumedMime = methodMetadata.getConsumedMime();
		producedMime = methodMetadata.getProducedMime();
		// transformPriority reports javaMethod in its error, so javaMethod must be assigned before
		// this line.
		priority = transformPriority(methodMetadata.getProducePriority());
		// Must run before the query split and variableNamesOfType, which both iterate
		// formalParameters.
		formalParameters = parseParameterAnnotations(methodMetadata);
		// split query variables into mandatory and optional ones
		Set<String> mandatoryQueryVariables = new HashSet<String>();
		Set<String> optionalQueryVariables = new HashSet<String>();
		for (FormalParameterRecord fpr : formalParameters) {
			if (fpr.getParameterType() == FormalParameterRecord.ParameterType.QUERY_VARIABLE) {
				if (fpr.isMandatoryQueryParameter()) {
					mandatoryQueryVariables.add(fpr.getName());
				} else {
					optionalQueryVariables.add(fpr.getName());
				}
			}
		}
		this.mandatoryQueryVariables = mandatoryQueryVariables;
		this.optionalQueryVariables = optionalQueryVariables;
		// The union of the mandatory and optional sets above, computed again by parameter type.
		queryVariables = variableNamesOfType(FormalParameterRecord.ParameterType.QUERY_VARIABLE);

		// do all the tests
		checkValidity();
	}

	private int transformPriority(double priority) {
		// Accepts 0.0 to 1.0 inclusive; anything outside fails construction of the whole record.
		if (priority > 1.0 || priority < 0.0) {
			L10nRest localizedMessage = new L10nRest(
					"UrletMethodRecord.priorityOutOfRange",
					new Object[] {BigDecimal.valueOf(priority), javaMethod});
			throw new IllegalArgumentException(localizedMessage.toString());
		}
		// Scaled to an integer from 0 to 1000. For example, 0.75 becomes 750 and 0.4567 becomes
		// 457.
		return (int) Math.round(priority * 1000);
	}

	private FormalParameterRecord[] parseParameterAnnotations(
			MethodMetadata methodMetadata) {
		int parameterCount = methodMetadata.getFormalParameters().size();
		FormalParameterRecord[] result = new FormalParameterRecord[parameterCount];
		// Position is preserved so that index pos matches the Java parameter order used when
		// binding arguments.
		for (int pos = 0; pos < parameterCount; pos += 1) {
			FormalParameterMetadata fpm = methodMetadata.getFormalParameters()
					.get(pos);
			FormalParameterRecord newParameter = new FormalParameterRecord(fpm);
			result[pos] = newParameter;
		}
		return result;
	}

	private void checkValidity() {
		// Make sure that supportedMethod is not null
		if (supportedMethods.isEmpty()) {
			L10nRest localizedMessage = new L10nRest(
					"UrletMethodRecord.missingHttpMethod",
					new Object[] { javaMethod });
			throw new IllegalArgumentException(localizedMessage.toString());
		}
		// Check the availability of consumed mime-types
		if (consumedMime.isEmpty()) {
			// Consumed types are required only when some supported HTTP method carries a body. A
			// GET-only method passes with none; one that also allows a body method fails.
			Set<String> supportedMethodCopy = new HashSet<String>(supportedMethods);
			supportedMethodCopy.retainAll(StandardHttpMethods.METHODS_WITH_BODY) ;
			if (supportedMethodCopy.size() > 0) {
				L10nRest localizedMessage = new L10nRest(
						"UrletMethodRecord.missingConsumedMime",
						new Object[] { javaMethod });
				throw new IllegalArgumentException(localizedMessage.toString());
			}
		}
		// Check the availability of produced mime-types
		if (producedMime.isEmpty()) {
			// Produced types are always required, whatever the HTTP methods.
			L10nRest localizedMessage = new L10nRest(
					"UrletMethodRecord.missingProducedMime",
					new Object[] { javaMethod });
			throw new IllegalArgumentException(localizedMessage.toString());
		}
		// Check wildcard usage
		for (MediaType mediaType : producedMime) {
			if (mediaType.isSubtypeRange()) {
				L10nRest localizedMessage = new L10nRest(
						"UrletMethodRecord.wildcardsIllegal",
						new Object[] { mediaType });
				throw new IllegalArgumentException(localizedMessage.toString());
			}
		}
	}

	/**
	 * Get supported HTTP methods of the described method.
	 * 
	 * @return Supported HTTP methods.
	 */
	public Set<String> getHttpMethods() {
		return supportedMethods;
	}

	/**
	 * Return all MIME-types consumed by the method.
	 * 
	 * @return The supported MIME-types of the the described method.
	 */
	public Set<MediaType> getConsumedMime() {
		return consumedMime;
	}

	/**
	 * Return all MIME-types produced by the method.
	 * 
	 * @return The supported MIME-types of the the described method.
	 */
	public Set<MediaType> getProducedMime() {
		return producedMime;
	}

	/**
	 * Get the java method represented by this record.
	 * 
	 * @return The java method.
	 */
	public Method getJavaMethod() {
		return javaMethod;
	}

	/**
	 * Get the parameters of the method..
	 * 
	 * @return The formal parameters of the method.
	 */
	public FormalParameterRecord[] getFormalParameters() {
		return formalParameters;
	}

	/**
	 * Get the array of actual arguments bound using the data from <code>SearchMethodState</code>.
	 * @param searchState The search state
	 * @return Actual arguments to be used for invoking the urlet method
	 */
	public Object[] bindVariablesToParameters(SearchMethodState searchState) {
		// Parameters that are neither path nor query variables are left null.
		Object[] resultValues = new Object[formalParameters.length];
		for (int pos = 0; pos < resultValues.length; pos += 1) {
			FormalParameterRecord formalVariable = formalParameters[pos];
			switch (formalVariable.getParameterType()) {
			case PATH_VARIABLE:
				resultValues[pos] = getTemplateVariableValue(formalVariable,
						searchState.getMatchedTemplateVariables());
				break;
			case QUERY_VARIABLE:
				// Note: the actual argument is (String[]) as returned
				// by the servlet api.
				resultValues[pos] = searchState.getEnhancedRequest()
						.getBaseServletRequest().getParameterValues(
								formalVariable.getName());
				break;
			default:
				break;
			}
		}
		return resultValues;
	}

	private Object getTemplateVariableValue(FormalParameterRecord variable,
			UriTemplateVariables uriVariable2Value) {
		String variableName = variable.getName();
		Class<?> varClass = variable.getJavaType();
		if (varClass.isArray()) {
			// Only the boxed Long[] and Integer[] are converted; every other array type receives a
			// String[].
			if (Long[].class.equals(varClass)) {
				return uriVariable2Value.getAsLongArray(variableName);
			}
			if (Integer[].class.equals(varClass)) {
				return uriVariable2Value.getAsIntegerArray(variableName);
			}
			return uriVariable2Value.getAsStringArray(variableName);
		}
		return uriVariable2Value.getAsString(variableName);
	}

	/**
	 * Get priority set for the described method (method in defining class).
	 * 
	 * @return Set priority (an integer from 0 to 1000)
	 */
	public int getPriority() {
		return priority;
	}
	
	/**
	 * Recomputed on each call as a new set, unlike the query names, which are fixed at
	 * construction.
	 */
	public Set<String> getUriVariableNames() {
		return variableNamesOfType(FormalParameterRecord.ParameterType.PATH_VARIABLE);
	}

	public Set<String> getQueryVariableNames() {
		return queryVariables;
	}

	private Set<String> variableNamesOfType(FormalParameterRecord.ParameterType variableType) {
		Set<String> result = new HashSet<String>();
		for (FormalParameterRecord parameter : formalParameters) {
			if (parameter.getParameterType() == variableType) {
				result.add(parameter.getName());
			}
		}
		return result;
	}
	
	public Set<String> getMandatoryQueryVariables() {
		return mandatoryQueryVariables;
	}
	public Set<String> getOptionalQueryVariables() {
		return optionalQueryVariables;
	}
}
