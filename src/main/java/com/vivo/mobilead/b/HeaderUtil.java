package com.vivo.mobilead.b;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public final class HeaderUtil {

	/**
	 * One value a header name, found whatever its case; a repeated header's values are joined by ",",
	 * and the status line is left out.
	 */
	public static Map<String, String> parseHeaders(Map<String, List<String>> headerFields) {
		// Case-insensitive keys, so "content-type" finds "Content-Type". Two names that differ
		// only in case collapse into one entry, and the later one wins.
		Map<String, String> headers = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
		// Null input gives an empty map, never null.
		if (headerFields == null) {
			return headers;
		}
		for (Map.Entry<String, List<String>> entry : headerFields.entrySet()) {
			if (entry.getKey() != null && entry.getValue() != null) {
				// For example, values ["a", "b"] become "a,b".
				headers.put(entry.getKey(), String.join(",", entry.getValue()));
			}
		}
		return headers;
	}
}
