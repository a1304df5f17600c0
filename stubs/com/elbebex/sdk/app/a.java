/*
 * Holds event names and report methods that only write each event, with any values, to the log;
 * the helper wraps one key-value pair in a map.
 */
package com.elbebex.sdk.app;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the sign-in service's event reporting, which is not rebuilt: each event is logged.
 */
public final class a {

	public static final String b = "pay_req";
	public static final String c = "pay_uninstalled";
	public static final String d = "pay_low_version";
	public static final String e = "pay_open_app";
	public static final String h = "download_init";
	public static final String i = "download_click_uninstalled";
	public static final String j = "download_click_installed";
	public static final String k = "download_cancel";
	public static final String l = "download_complete";
	public static final String m = "download_success";
	public static final String n = "download_pending";
	public static final String o = "download_failed";
	public static final String p = "download_start_failed";
	public static final String q = "install_failed";
	public static final String r = "install_start";
	public static final String t = "login_req";
	public static final String u = "login_no_service";
	public static final String v = "login_uninstalled";
	public static final String w = "login_open_app";

	public static void a(String event) {
		Log.i("WkSDKEvent", event);
	}

	public static void a(String event, Map<String, String> values) {
		Log.i("WkSDKEvent", event + " " + values);
	}

	public static Map<String, String> a(String key, String value) {
		Map<String, String> values = new HashMap<String, String>();
		values.put(key, value);
		return values;
	}
}
