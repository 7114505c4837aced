package org.hp.symphony.rest.uri;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.springframework.util.StringUtils;

import com.hp.symphony.rest.l10n.L10nRest;

/**
 * Immutable URI template such as <code>collection/{id}</code>, kept normalized:
 * no leading or trailing slash, the root is <code>""</code>.
 * Each <code>{name}</code> matches one or more characters of a single path segment.
 */
public final class UriTemplate {

	private static final Pattern VARIABLE = Pattern.compile("\\{([^{}/]+)\\}");

	private final String template;
	private final Pattern pattern;
	// variable name of each regex group
	private final List<String> groupNames = new ArrayList<String>();
	private final Set<String> variableNames;

	private UriTemplate(String template) {
		this.template = template;
		StringBuilder regex = new StringBuilder();
		Matcher m = VARIABLE.matcher(template);
		int pos = 0;
		while (m.find()) {
			regex.append(literal(template.substring(pos, m.start()))).append("([^/]+)");
			groupNames.add(m.group(1));
			pos = m.end();
		}
		regex.append(literal(template.substring(pos)));
		this.pattern = Pattern.compile(regex.toString());
		this.variableNames = Collections.unmodifiableSet(new LinkedHashSet<String>(groupNames));
	}

	private String literal(String text) {
		if (text.indexOf('{') >= 0 || text.indexOf('}') >= 0) {
			throw new IllegalArgumentException(new L10nRest("UriTemplate.invalidTemplate").arg(template).toString());
		}
		return Pattern.quote(text);
	}

	public static UriTemplate newNormalizedInstance(String template) {
		return new UriTemplate(normalizeUriTemplateString(template));
	}

	/**
	 * Strips leading and trailing slashes; <code>null</code> gives <code>""</code>.
	 */
	public static String normalizeUriTemplateString(String s) {
		if (s == null) {
			return "";
		}
		int start = 0;
		int end = s.length();
		while (start < end && s.charAt(start) == '/') {
			start++;
		}
		while (end > start && s.charAt(end - 1) == '/') {
			end--;
		}
		return s.substring(start, end);
	}

	public String getTemplate() {
		return template;
	}

	public Set<String> getVariableNames() {
		return variableNames;
	}

	/**
	 * Matches the whole (raw, percent-encoded) path.
	 * @return new variables with percent-decoded values, or <code>null</code> if the path does not match
	 */
	public UriTemplateVariables match(String path) {
		Matcher m = pattern.matcher(normalizeUriTemplateString(path));
		if (!m.matches()) {
			return null;
		}
		UriTemplateVariables result = new UriTemplateVariables();
		for (int i = 0; i < groupNames.size(); i++) {
			result.put(groupNames.get(i), StringUtils.uriDecode(m.group(i + 1), StandardCharsets.UTF_8));
		}
		return result;
	}

	/**
	 * Replaces the variables by their values (<code>null</code> vars count as empty).
	 * @param encode whether values are percent-encoded as path segments
	 */
	public String expand(UriTemplateVariables vars, boolean encode) {
		StringBuffer result = new StringBuffer();
		Matcher m = VARIABLE.matcher(template);
		while (m.find()) {
			String value = vars == null ? null : vars.getAsString(m.group(1));
			if (value == null) {
				throw new IllegalArgumentException(new L10nRest("UriTemplate.variableMissing").arg(m.group(1)).arg(template).toString());
			}
			if (encode) {
				value = UriEncoder.escapePath(value, false).replace("/", "%2F");
			}
			m.appendReplacement(result, Matcher.quoteReplacement(value));
		}
		m.appendTail(result);
		return result.toString();
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof UriTemplate && template.equals(((UriTemplate) obj).template);
	}

	@Override
	public int hashCode() {
		return template.hashCode();
	}

	@Override
	public String toString() {
		return template;
	}
}
