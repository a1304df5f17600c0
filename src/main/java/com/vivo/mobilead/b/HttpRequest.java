package com.vivo.mobilead.b;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Map;

/**
 * One request for HttpExecutor: URL, method (GET or POST), form params and charset. The answer's
 * body is read as text in that charset; a request that wants more overrides parseResponse.
 */
public class HttpRequest {

	/**
	 * Method codes: anything other than these two is not a method this class knows.
	 */
	public static final int GET = 1;
	public static final int POST = 2;

	private final String url;
	private final int method;
	private final Map<String, String> params;
	private final String charset;

	public HttpRequest(String url, int method, Map<String, String> params, String charset) {
		this.url = url;
		this.method = method;
		// params may be null; the GET example passes none.
		this.params = params;
		this.charset = charset;
	}

	public String getUrl() {
		return url;
	}

	public int getMethod() {
		return method;
	}

	public Map<String, String> getParams() {
		return params;
	}

	public String getCharset() {
		return charset;
	}

	public Object parseResponse(ResponseStream response) throws Exception {
		InputStream in = response.getInputStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Reads in 1 KiB chunks until read returns -1, so the whole body is held in memory.
		byte[] buf = new byte[1024];
		int len;
		while ((len = in.read(buf)) != -1) {
			out.write(buf, 0, len);
		}
		// charset must name a supported charset, or an UnsupportedEncodingException is thrown.
		return out.toString(charset);
	}
}
