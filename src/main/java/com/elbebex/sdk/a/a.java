/*
 * Reports whether the active network is connected; getActiveNetworkInfo gives null with no default
 * network, and that case reads as false.
 */
package com.elbebex.sdk.a;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public final class a {

	/** True when a network is connected. */
	public static boolean a(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
