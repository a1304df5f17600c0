/*
 * Wires every delegate of the EvtaTiaUtils hub to small in-test answers, then calls each hub entry
 * point once and prints what comes back. The login and pay delegates answer at once, through the
 * listener they are given, with fixed results. The event and ad delegates only print. The entry
 * activity is built last, with an intent naming a plugin package and version, so the loading
 * listener set on DLEntryHelper can act on that page.
 */
package com.evtatia.lib;

import android.app.Activity;

import com.evtatia.lib.dlconfig.DlConfig;
import com.evtatia.lib.dlconfig.DlDownConfig;
import com.evtatia.lib.dlentry.DLEntryHelper;
import com.evtatia.lib.dlentry.DlEntryActivity;
import com.evtatia.lib.dlinter.DLDdzAdInter;
import com.evtatia.lib.dlinter.DLDdzEventInter;
import com.evtatia.lib.dlinter.DlDdzLoginListener;
import com.evtatia.lib.dlinter.DlDdzPayInter;
import com.evtatia.lib.dlinter.DlLoadingInter;
import com.evtatia.lib.dlinter.DlLoadingStateInter;
import com.evtatia.lib.dlinter.DlLoginListener;
import com.evtatia.lib.dlinter.DlPayListener;
import com.evtatia.lib.dlutils.EvtaTiaUtils;
import com.evtatia.lib.model.DlDownInfo;
import com.evtatia.lib.model.DlLoginInfo;
import com.evtatia.lib.model.DlPayInfo;
import com.evtatia.lib.model.DlPayItem;

import android.content.Intent;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A host of the plugin library: it sets the delegates and the loading listener and uses each once. */
@RunWith(RobolectricTestRunner.class)
public class PluginLibraryExample {

	@Test
	public void run() {
		// One shared hub instance, so the delegates set here are the ones that the calls further
		// down run against.
		EvtaTiaUtils hub = EvtaTiaUtils.getInstance();
		// The listener is answered synchronously, with the app id passed in plus a fixed open id
		// and token, so no real login takes place.
		hub.doSetDdzLoginListen(new DlDdzLoginListener() {
			@Override
			public void dlDoLogin(String appId, DlLoginListener listener) {
				listener.dlLoginSuccess(new DlLoginInfo(appId, "open-1", "token-1"));
			}
		});
		// Every pay attempt reports DlConfig.PAY_SUCCESS with its text, whatever item is passed.
		hub.doSetDdzPayListen(new DlDdzPayInter() {
			@Override
			public void dlDoPay(DlPayItem item, DlPayListener listener) {
				listener.dlPayState(new DlPayInfo(DlConfig.PAY_SUCCESS, DlConfig.PAY_SUCCESS_STR));
			}
		});
		hub.doSetDdzEventListen(new DLDdzEventInter() {
			@Override
			public void onEvent(String key, String value) {
				System.out.println("event " + key + "=" + value);
			}
		});
		hub.setShowAdInterListen(new DLDdzAdInter() {
			@Override
			public void showAd(Activity act, String type, String adId, JSONObject extras) {
				System.out.println("show ad " + type + " " + adId);
			}

			@Override
			public void closeAd(String type, String adId) {
				System.out.println("close ad " + type + " " + adId);
			}
		});
		// The page text is set from the DlDownInfo package name, then the entry is closed straight
		// away, so the entry activity does not wait on a real download.
		DLEntryHelper.setLoadingListen(new DlLoadingInter() {
			@Override
			public void startLaoding(DlLoadingStateInter page, DlDownInfo down) {
				System.out.println("loading page for " + down);
				page.setTvText("loading " + down.getPkgName());
				page.closeEntry();
			}
		});

		// Every delegate is already set at this point, so initSdk and the calls after it run with
		// them in place.
		hub.initSdk("app-1", new DlLoginListener() {
			@Override
			public void dlLoginSuccess(DlLoginInfo info) {
				System.out.println("logged in as " + info.getOpenId());
			}

			@Override
			public void dlLoginFailed(int code, String message) {
				System.out.println("login failed " + code + " " + message);
			}
		});
		// The arguments are, in order, signature, order id, ware id, a price of 600 and an order
		// timestamp of "1".
		hub.doPayAction(new DlPayItem("sign", "order-1", "coins", 600, "1"), new DlPayListener() {
			@Override
			public void dlPayState(DlPayInfo info) {
				System.out.println("paid: " + info.getCode() + " " + info.getMsg());
			}
		});
		hub.submitEvent("level", "3");
		// A null activity is enough here, because the ad delegate above prints only the type and
		// the id.
		hub.showAd(null, DlConfig.AD_BANNER, "banner-1", null);
		hub.closeAD(DlConfig.AD_BANNER, "banner-1");
		// The extras use the DlDownConfig key names, so the entry activity reads the package name
		// and version from them.
		Intent intent = new Intent().putExtra(DlDownConfig.pkgName, "com.weldator.game.majiang")
				.putExtra(DlDownConfig.versionName, "1.0");
		// setup takes the activity through create, start and resume with this intent.
		Robolectric.buildActivity(DlEntryActivity.class, intent).setup();
	}
}
