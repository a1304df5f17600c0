/*
 * Pairs an answer's body stream with its header map. HttpRequest.parseResponse reads the body from
 * it to the end.
 */
package com.vivo.mobilead.b;

import java.io.InputStream;
import java.util.Map;

/**
 * An answer's body and its headers.
 */
public class ResponseStream {

	private final InputStream inputStream;
	private final Map<String, String> headers;

	/**
	 * The stream and the map are kept as given, not read or copied.
	 */
	public ResponseStream(InputStream inputStream, Map<String, String> headers) {
		this.inputStream = inputStream;
		this.headers = headers;
	}

	public InputStream getInputStream() {
		return inputStream;
	}

	public Map<String, String> getHeaders() {
		return headers;
	}
}
