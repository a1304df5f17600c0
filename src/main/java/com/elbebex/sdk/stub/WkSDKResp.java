/*
 * Carries an answer as four intent extras. send writes them into an ACTION_RESP broadcast limited
 * to a single package, and decode reads the same keys back into a new WkSDKResp.
 */
package com.elbebex.sdk.stub;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * The answer to a request, sent to the requesting package as a broadcast.
 */
public class WkSDKResp {

	public static final String ACTION_RESP = "wifi.intent.action.AUTHSDK_RESP";

	public String mWhat;
	public String mData;
	public String mRetMsg;
	public int mRetCode;

	public WkSDKResp(String what) {
		this.mWhat = what;
	}

	public static void send(Context context, String pkg, WkSDKResp resp) {
		Intent intent = new Intent(ACTION_RESP);
		// setPackage limits delivery to the one requesting package.
		intent.setPackage(pkg);
		intent.putExtra("what", resp.mWhat);
		intent.putExtra("data", resp.mData);
		intent.putExtra("retmsg", resp.mRetMsg);
		intent.putExtra("retcode", resp.mRetCode);
		context.sendBroadcast(intent);
	}

	public static WkSDKResp decode(Intent intent) {
		Bundle extras = intent.getExtras();
		// An intent without extras gives null rather than an empty answer, and a missing "retcode"
		// reads as 0.
		if (extras == null) {
			return null;
		}
		WkSDKResp resp = new WkSDKResp(extras.getString("what"));
		resp.mData = extras.getString("data");
		resp.mRetMsg = extras.getString("retmsg");
		resp.mRetCode = extras.getInt("retcode");
		return resp;
	}
}
