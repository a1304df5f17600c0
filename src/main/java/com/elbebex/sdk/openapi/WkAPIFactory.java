/*
 * Builds the IWkAPI for an activity; each call creates a new WkAPIImpl.
 */
package com.elbebex.sdk.openapi;

import android.app.Activity;

public final class WkAPIFactory {

	public static IWkAPI createIWKAPI(Activity activity) {
		return new WkAPIImpl(activity);
	}
}
