/*
 * Writes Android log lines under the one tag "WkSDK" at info, warning and debug level.
 */
package com.elbebex.sdk.b;

import android.util.Log;

public final class e {

	private static final String TAG = "WkSDK";

	public static void a(String msg) {
		Log.i(TAG, msg);
	}

	public static void a(Throwable throwable) {
		Log.w(TAG, throwable);
	}

	public static void d(String msg) {
		Log.d(TAG, msg);
	}
}
