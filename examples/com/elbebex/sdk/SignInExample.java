/*
 * Runs the sign-in SDK end to end under Robolectric from a started test activity. The login
 * request's started intent is printed with its target class and extras. The pay request's alert
 * dialog is printed with its title and message. The API is released afterwards.
 */
package com.elbebex.sdk;

import android.app.Activity;
import android.content.Intent;

import com.elbebex.sdk.openapi.IWkAPI;
import com.elbebex.sdk.openapi.WkAPIFactory;
import com.elbebex.sdk.openapi.WkSDKParams;
import com.weldator.game.TestGame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;

/** A caller of the sign-in SDK: one login and one pay request, with the Wi-Fi key app not installed. */
@RunWith(RobolectricTestRunner.class)
public class SignInExample {

	@Test
	public void run() {
		Activity activity = TestGame.start();
		IWkAPI api = WkAPIFactory.createIWKAPI(activity);
		WkSDKParams login = new WkSDKParams();
		login.mWhat = "login";
		login.mAppId = "app-1";
		login.mPackageName = activity.getPackageName();
		login.mAppName = "Game";
		login.mScope = "BASE";
		api.sendReq(login);
		// getNextStartedActivity is null when nothing was started, so the print below needs the
		// login request to have opened an activity.
		Intent started = Shadows.shadowOf(activity).getNextStartedActivity();
		System.out.println("login opened " + started.getComponent().getShortClassName() + " with " + started.getExtras());

		WkSDKParams pay = new WkSDKParams();
		pay.mWhat = "pay";
		pay.mPackageName = activity.getPackageName();
		pay.mGoodsName = "coins";
		pay.mOrderAmount = "6.00";
		api.sendReq(pay);
		// Without the key app, the pay request shows a dialog rather than starting an activity, so
		// the latest alert dialog is read instead.
		ShadowAlertDialog dialog = Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		System.out.println("pay asks: " + dialog.getTitle() + " / " + dialog.getMessage());
		api.onRelease();
	}
}
