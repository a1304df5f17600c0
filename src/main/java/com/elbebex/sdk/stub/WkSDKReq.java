package com.elbebex.sdk.stub;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.elbebex.sdk.a.d;
import com.elbebex.sdk.openapi.WkSDKParams;

/**
 * Sends a request to the Wi-Fi key app: a pay request to its pay activity, any other to its auth
 * activity.
 */
public final class WkSDKReq {

	static final String WK_PACKAGE_NAME = "com.snda.wifilocating";
	static final String WK_AUTH_ACTIVITY = "com.elbebex.auth.ui.AuthActivity";
	static final String WK_PAY_ACTIVITY = "com.wifipay.sdk.app.WifiPayActivity";

	public static void sendChina(Context context, WkSDKParams params) {
		// Only an exact "pay" goes to the pay activity; null and any other value go to auth.
		String activity = "pay".equals(params.mWhat) ? WK_PAY_ACTIVITY : WK_AUTH_ACTIVITY;
		Intent intent = new Intent();
		intent.setComponent(new ComponentName(WK_PACKAGE_NAME, activity));
		// Needed when context is not an Activity, since starting an activity from any other
		// context requires a new task.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("what", params.mWhat);
		intent.putExtra("appid", params.mAppId);
		intent.putExtra("pkg", params.mPackageName);
		intent.putExtra("param", params.mParams);
		// When the Wi-Fi key app is missing, d.a logs the failure instead of throwing.
		d.a(context, intent);
	}
}
