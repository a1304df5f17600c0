/*
 * Receives the answer that IWkAPI.handleIntent decodes from an intent.
 */
package com.elbebex.sdk.openapi;

import com.elbebex.sdk.stub.WkSDKResp;

public interface IWkAPIEventHandler {

	void onResp(WkSDKResp resp);
}
