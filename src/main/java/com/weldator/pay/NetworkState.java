package com.weldator.pay;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public final class NetworkState {

	public static final int DIRECT = 0;
	public static final int CMWAP = 1;
	public static final int UNIWAP = 2;
	public static final int CTWAP = 3;

	/**
	 * DIRECT for Wi-Fi, no network or a mobile APN without a gateway; CMWAP or UNIWAP for an APN
	 * behind the 10.0.0.172 gateway; CTWAP for one behind 10.0.0.200.
	 */
	public static int getNetworkType(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// Wi-Fi, any other non-mobile network, or no network at all goes straight to DIRECT.
		if (info == null || info.getType() != ConnectivityManager.TYPE_MOBILE) {
			return DIRECT;
		}
		// Extra info is compared in lower case, so "CMWAP" matches too; null becomes "", which
		// gives DIRECT.
		String extra = info.getExtraInfo() == null ? "" : info.getExtraInfo().toLowerCase();
		// Matched by prefix, so names that continue past the prefix still count.
		if (extra.startsWith("ctwap")) {
			return CTWAP;
		}
		if (extra.startsWith("cmwap")) {
			return CMWAP;
		}
		// "3gwap" is treated the same as "uniwap".
		if (extra.startsWith("uniwap") || extra.startsWith("3gwap")) {
			return UNIWAP;
		}
		return DIRECT;
	}
}
