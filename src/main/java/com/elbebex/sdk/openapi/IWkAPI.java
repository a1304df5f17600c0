/*
 * The caller-facing contract: send a request, decode an answer, query the key app, release.
 */
package com.elbebex.sdk.openapi;

import android.content.Intent;

public interface IWkAPI {

	void sendReq(WkSDKParams params);

	void handleIntent(Intent intent, IWkAPIEventHandler handler);

	boolean isWkAppInstalled();

	boolean isWkAppSupportAPI();

	void onRelease();
}
