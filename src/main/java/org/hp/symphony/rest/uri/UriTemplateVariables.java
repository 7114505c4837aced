/*
 * Stores URI template variable values by name in insertion order and converts them when they are
 * read. UriTemplate.match fills an instance with decoded strings, and UriTemplate.expand reads
 * values back through getAsString. The array getters split a plain value on ';', so a;b reads as
 * [a, b], and the numeric getters parse each of those parts.
 */
package org.hp.symphony.rest.uri;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Values of URI template variables by name. A value holding several values
 * (a matrix parameter, e.g. <code>group;paramValue</code>) is split on <code>;</code>
 * by the array getters.
 */
public class UriTemplateVariables {

	private final Map<String, Object> values = new LinkedHashMap<String, Object>();

	public UriTemplateVariables() {
	}

	public UriTemplateVariables(UriTemplateVariables other) {
		if (other != null) {
			// Copies the entries only; a mutable value such as a list stays shared with the other
			// instance.
			values.putAll(other.values);
		}
	}

	public UriTemplateVariables(Map<String, String> values) {
		this.values.putAll(values);
	}

	public Object get(String name) {
		return values.get(name);
	}

	public void put(String name, Object value) {
		values.put(name, value);
	}

	public Collection<String> getVariableNames() {
		return Collections.unmodifiableSet(values.keySet());
	}

	public String getAsString(String name) {
		Object value = values.get(name);
		// Strings pass through unchanged, while arrays and collections are joined with ';'. For
		// example, [1, 2] gives 1;2, which is the reverse of the split in getAsStringArray.
		if (value == null || value instanceof String) {
			return (String) value;
		}
		if (value instanceof Object[] || value instanceof Collection) {
			return String.join(";", getAsStringArray(name));
		}
		return value.toString();
	}

	public String[] getAsStringArray(String name) {
		Object value = values.get(name);
		if (value == null) {
			return null;
		}
		if (value instanceof Collection) {
			value = ((Collection<?>) value).toArray();
		}
		if (value instanceof Object[]) {
			Object[] array = (Object[]) value;
			String[] result = new String[array.length];
			for (int i = 0; i < array.length; i++) {
				// String.valueOf turns a null element into the text null instead of failing.
				result[i] = String.valueOf(array[i]);
			}
			return result;
		}
		// Any other value is split on ';', so 7;8 gives [7, 8], and a value without ';' gives a
		// one-element array.
		return value.toString().split(";");
	}

	public Long[] getAsLongArray(String name) {
		String[] strings = getAsStringArray(name);
		if (strings == null) {
			return null;
		}
		Long[] result = new Long[strings.length];
		for (int i = 0; i < strings.length; i++) {
			// Long.valueOf throws NumberFormatException for a part that is not a number, such as
			// the empty middle part of 1;;2.
			result[i] = Long.valueOf(strings[i]);
		}
		return result;
	}

	public Integer[] getAsIntegerArray(String name) {
		String[] strings = getAsStringArray(name);
		if (strings == null) {
			return null;
		}
		Integer[] result = new Integer[strings.length];
		for (int i = 0; i < strings.length; i++) {
			// Integer.valueOf also throws for values outside the int range, such as 3000000000.
			result[i] = Integer.valueOf(strings[i]);
		}
		return result;
	}

	@Override
	public String toString() {
		return values.toString();
	}
}
