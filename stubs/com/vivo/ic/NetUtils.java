package com.vivo.ic;

import android.content.Context;
import android.net.ConnectivityManager;

/**
 * Stand-in for the vivo base library's network check.
 */
public final class NetUtils {

	/** True when there is no active network. */
	public static boolean isConnectNull(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm.getActiveNetworkInfo() == null;
	}
}
