package org.hp.symphony.rest.uri;

import java.nio.charset.StandardCharsets;

/**
 * Percent-encoding of URI paths.
 */
public final class UriEncoder {

	// allowed in a path besides ASCII letters and digits (unreserved, sub-delims, ':', '@', '/')
	private static final String PATH_CHARS = "-._~!$&'()*+,;=:@/";
	private static final String HEX = "0123456789ABCDEF";

	private UriEncoder() {
	}

	/**
	 * Percent-encodes (UTF-8) every character not allowed in a URI path;
	 * <code>/</code> and <code>;</code> stay as they are.
	 * @param relaxed keep well-formed <code>%XX</code> escapes and printable non-ASCII characters
	 */
	public static String escapePath(String path, boolean relaxed) {
		if (path == null) {
			return null;
		}
		StringBuilder result = new StringBuilder(path.length());
		for (int i = 0; i < path.length();) {
			int c = path.codePointAt(i);
			int n = Character.charCount(c);
			if (c < 128 && (Character.isLetterOrDigit(c) || PATH_CHARS.indexOf(c) >= 0)
					|| relaxed && c == '%' && isHex(path, i + 1) && isHex(path, i + 2)
					|| relaxed && c >= 128 && !Character.isISOControl(c) && !Character.isSpaceChar(c)) {
				result.appendCodePoint(c);
			} else {
				for (byte b : path.substring(i, i + n).getBytes(StandardCharsets.UTF_8)) {
					result.append('%').append(HEX.charAt((b >> 4) & 0xF)).append(HEX.charAt(b & 0xF));
				}
			}
			i += n;
		}
		return result.toString();
	}

	private static boolean isHex(String s, int i) {
		return i < s.length() && "0123456789ABCDEFabcdef".indexOf(s.charAt(i)) >= 0;
	}
}
