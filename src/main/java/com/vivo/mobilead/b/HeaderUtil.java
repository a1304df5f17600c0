package com.vivo.mobilead.b;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class HeaderUtil {

	/** One value a header name, a repeated header's values joined by ","; the status line is left out. */
	public static Map<String, String> parseHeaders(Map<String, List<String>> headerFields) {
		Map<String, String> headers = new HashMap<String, String>();
		if (headerFields == null) {
			return headers;
		}
		for (Map.Entry<String, List<String>> entry : headerFields.entrySet()) {
			if (entry.getKey() != null && entry.getValue() != null) {
				headers.put(entry.getKey(), String.join(",", entry.getValue()));
			}
		}
		return headers;
	}
}
