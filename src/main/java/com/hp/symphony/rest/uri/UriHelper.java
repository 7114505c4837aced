package com.hp.symphony.rest.uri;

import java.util.Map;

import org.hp.symphony.rest.mime.MediaType;
import org.hp.symphony.rest.uri.UriEncoder;

/**
 * String helpers for URIs. Plain string work, since paths may hold template
 * braces that <code>java.net.URI</code> rejects.
 */
public final class UriHelper {

	private UriHelper() {
	}

	/**
	 * Joins <code>base</code> and <code>path</code> with exactly one slash.
	 */
	public static String appendPathToBaseUri(String base, String path) {
		if (path == null || path.length() == 0) {
			return base;
		}
		int end = base.length();
		while (end > 0 && base.charAt(end - 1) == '/') {
			end--;
		}
		int start = 0;
		while (start < path.length() && path.charAt(start) == '/') {
			start++;
		}
		return base.substring(0, end) + '/' + path.substring(start);
	}

	/**
	 * Like the 7-argument <code>java.net.URI</code> constructor, but for components
	 * already encoded: only characters illegal in a URI are quoted, <code>%</code> escapes are kept.
	 */
	public static String contructUri(String scheme, String rawUserInfo, String host, int port,
			String rawPath, String rawQuery, String rawFragment) {
		StringBuilder result = new StringBuilder();
		if (scheme != null) {
			result.append(scheme).append(':');
		}
		if (host != null) {
			result.append("//");
			if (rawUserInfo != null) {
				result.append(UriEncoder.escapePath(rawUserInfo, true)).append('@');
			}
			result.append(host);
			if (port != -1) {
				result.append(':').append(port);
			}
		}
		if (rawPath != null) {
			result.append(UriEncoder.escapePath(rawPath, true));
		}
		if (rawQuery != null) {
			result.append('?').append(UriEncoder.escapePath(rawQuery, true));
		}
		if (rawFragment != null) {
			result.append('#').append(UriEncoder.escapePath(rawFragment, true));
		}
		return result.toString();
	}

	/**
	 * Relative reference which, resolved against a URI with path <code>baseRawPath</code>,
	 * gives <code>targetRawPath</code>.
	 */
	public static String relativize(String baseRawPath, String targetRawPath) {
		if (baseRawPath == null || targetRawPath == null) {
			return targetRawPath;
		}
		String baseDir = baseRawPath.substring(0, baseRawPath.lastIndexOf('/') + 1);
		int same = 0;
		while (same < baseDir.length() && same < targetRawPath.length()
				&& baseDir.charAt(same) == targetRawPath.charAt(same)) {
			same++;
		}
		int common = baseDir.lastIndexOf('/', same - 1) + 1;
		StringBuilder result = new StringBuilder();
		for (int i = common; i < baseDir.length(); i++) {
			if (baseDir.charAt(i) == '/') {
				result.append("../");
			}
		}
		String rest = targetRawPath.substring(common);
		int slash = rest.indexOf('/');
		if (result.length() == 0 && (rest.length() == 0 || (slash < 0 ? rest : rest.substring(0, slash)).indexOf(':') >= 0)) {
			result.append("./"); // an empty reference or a first segment with ':' would not resolve to the target
		}
		return result.append(rest).toString();
	}

	/**
	 * <code>name=value</code> pairs joined by <code>&amp;</code>, one per value;
	 * <code>""</code> for no parameters.
	 * @param encode whether names and values are percent-encoded as query components
	 */
	public static String getQueryParamsStr(Map<String, String[]> params, boolean encode, boolean relaxed) {
		if (params == null) {
			return "";
		}
		StringBuilder result = new StringBuilder();
		for (Map.Entry<String, String[]> param : params.entrySet()) {
			String[] values = param.getValue() == null ? new String[] { null } : param.getValue();
			for (String value : values) {
				if (result.length() > 0) {
					result.append('&');
				}
				result.append(encode ? encodeQuery(param.getKey(), relaxed) : param.getKey());
				if (value != null) {
					result.append('=').append(encode ? encodeQuery(value, relaxed) : value);
				}
			}
		}
		return result.toString();
	}

	private static String encodeQuery(String s, boolean relaxed) {
		return UriEncoder.escapePath(s, relaxed).replace("&", "%26").replace("=", "%3D").replace("+", "%2B");
	}

	public static String appendQueryParamsToPath(String href, Map<String, String[]> params, boolean encode) {
		String query = getQueryParamsStr(params, encode, false);
		return query.length() == 0 ? href : href + (href.indexOf('?') < 0 ? '?' : '&') + query;
	}

	public static String appendAltToPath(String href, MediaType type) {
		return href + (href.indexOf('?') < 0 ? '?' : '&') + "alt=" + type.toEncodedString();
	}

	/**
	 * Last path segment of <code>url</code>, ignoring query, fragment and one trailing slash.
	 */
	public static String getNameFromPath(String url) {
		if (url == null) {
			return null;
		}
		String path = url.split("[?#]", 2)[0];
		if (path.endsWith("/")) {
			path = path.substring(0, path.length() - 1);
		}
		return path.substring(path.lastIndexOf('/') + 1);
	}
}
