package com.elbebex.sdk.b;

/** A result callback: code, data and an extra object. */
public interface a {

	/**
	 * What retCode, data and obj mean is set by each caller of run.
	 */
	void run(int retCode, String data, Object obj);
}
