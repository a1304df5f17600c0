package com.vivo.ic;

import android.content.Context;

/**
 * Stand-in for the vivo base library's context holder: the app hands its context in with init.
 */
public final class BaseLib {

	private static Context sContext;

	public static void init(Context context) {
		sContext = context.getApplicationContext();
	}

	public static Context getContext() {
		return sContext;
	}
}
