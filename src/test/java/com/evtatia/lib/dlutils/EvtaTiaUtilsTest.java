/*
 * Exercises the EvtaTiaUtils singleton, which forwards login, pay, event and ad calls to delegates
 * installed through its setters. With no login or pay delegate it answers the caller's listener
 * with the matching "data abnormal" code and text instead. Every listener and delegate appends one
 * line to seen, so its contents show which calls arrived and in what order. Because the hub is one
 * shared instance, the setup step resets it before each test; event and ad delegates are not reset
 * there, and the third test shows a null setter leaves them in place.
 */
package com.evtatia.lib.dlutils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Activity;

import com.evtatia.lib.dlconfig.DlConfig;
import com.evtatia.lib.dlinter.DLDdzAdInter;
import com.evtatia.lib.dlinter.DLDdzEventInter;
import com.evtatia.lib.dlinter.DlDdzLoginListener;
import com.evtatia.lib.dlinter.DlDdzPayInter;
import com.evtatia.lib.dlinter.DlLoginListener;
import com.evtatia.lib.dlinter.DlPayListener;
import com.evtatia.lib.model.DlLoginInfo;
import com.evtatia.lib.model.DlPayInfo;
import com.evtatia.lib.model.DlPayItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EvtaTiaUtilsTest {

	/** What reached the delegates and listeners, one line a call. */
	private final List<String> seen = new ArrayList<>();
	/**
	 * Taken once per test object; the last test checks that getInstance keeps returning this same
	 * hub.
	 */
	private final EvtaTiaUtils hub = EvtaTiaUtils.getInstance();

	private final DlLoginListener loginListener = new DlLoginListener() {
		@Override
		public void dlLoginSuccess(DlLoginInfo info) {
			seen.add("login ok " + info.getOpenId());
		}

		@Override
		public void dlLoginFailed(int code, String message) {
			seen.add("login failed " + code + " " + message);
		}
	};
	private final DlPayListener payListener = new DlPayListener() {
		@Override
		public void dlPayState(DlPayInfo info) {
			seen.add("pay " + info.getCode() + " " + info.getMsg());
		}
	};
	private final DLDdzAdInter ads = new DLDdzAdInter() {
		@Override
		public void showAd(Activity act, String type, String adId, JSONObject extras) {
			seen.add("show " + type + " " + adId);
		}

		@Override
		public void closeAd(String type, String adId) {
			seen.add("close " + type + " " + adId);
		}
	};

	@Before
	public void clearDelegates() {
		// Resets the hub and removes login and pay delegates so one test's delegate cannot answer
		// in another.
		EvtaTiaUtils.doInit();
		hub.doSetDdzLoginListen(null);
		hub.doSetDdzPayListen(null);
	}

	@Test
	public void loginGoesToTheDelegateOrAnswersAbnormalData() {
		hub.initSdk("app1", loginListener);
		// With no login delegate the listener gets a failure carrying LOGIN_DATA_ABNORMAL and its
		// text.
		assertEquals("login failed " + DlConfig.LOGIN_DATA_ABNORMAL + " " + DlConfig.LOGIN_DATA_ABNORMAL_STR, seen.get(0));
		// An empty app id or a null listener produces no callback at all, so seen still holds one
		// line.
		hub.initSdk("", loginListener);
		hub.initSdk("app1", null);
		assertEquals(1, seen.size());

		hub.doSetDdzLoginListen(new DlDdzLoginListener() {
			@Override
			public void dlDoLogin(String appId, DlLoginListener listener) {
				// The delegate receives the app id and the caller's listener; for "app1" it
				// answers with open id "open-app1".
				listener.dlLoginSuccess(new DlLoginInfo(appId, "open-" + appId, "t"));
			}
		});
		hub.initSdk("app1", loginListener);
		assertEquals("login ok open-app1", seen.get(1));
	}

	@Test
	public void payGoesToTheDelegateOrAnswersAbnormalData() {
		// The second argument is the order, which the pay delegate below echoes back as the
		// message.
		DlPayItem item = new DlPayItem("s", "o1", "w1", 100, "1");
		hub.doPayAction(item, payListener);
		assertEquals("pay " + DlConfig.PAY_DATA_ABNORMAL + " " + DlConfig.PAY_DATA_ABNORMAL_STR, seen.get(0));
		// A null item is dropped without any answer, so the count stays at 1.
		hub.doPayAction(null, payListener);
		assertEquals(1, seen.size());

		hub.doSetDdzPayListen(new DlDdzPayInter() {
			@Override
			public void dlDoPay(DlPayItem payItem, DlPayListener listener) {
				// The expected line "pay 1 o1" means PAY_SUCCESS is 1 and the message is the order
				// "o1".
				listener.dlPayState(new DlPayInfo(DlConfig.PAY_SUCCESS, payItem.getOrder()));
			}
		});
		hub.doPayAction(item, payListener);
		assertEquals("pay 1 o1", seen.get(1));
		// Unlike the event and ad setters, a null pay delegate does clear the old one, so the
		// abnormal-data answer returns.
		hub.doSetDdzPayListen(null);
		hub.doPayAction(item, payListener);
		assertEquals("pay " + DlConfig.PAY_DATA_ABNORMAL + " " + DlConfig.PAY_DATA_ABNORMAL_STR, seen.get(2));
	}

	@Test
	public void eventsAndAdsReachTheirDelegatesWhichANullSetterKeeps() {
		hub.doSetDdzEventListen(new DLDdzEventInter() {
			@Override
			public void onEvent(String key, String value) {
				seen.add("event " + key + "=" + value);
			}
		});
		// The null does not replace the delegate, so submitEvent below still reaches it.
		hub.doSetDdzEventListen(null);
		hub.submitEvent("level", "3");
		hub.setShowAdInterListen(ads);
		// Same rule as for events: the ad delegate set on the line above stays installed.
		hub.setShowAdInterListen(null);
		hub.showAd(null, DlConfig.AD_BANNER, "b1", null);
		// An empty ad type is not forwarded, and neither is a close with an empty ad id two lines
		// down.
		hub.showAd(null, "", "b1", null);
		hub.closeAD(DlConfig.AD_BANNER, "");
		hub.closeAD(DlConfig.AD_BANNER, "b1");
		// Exactly one show and one close arrive, and AD_BANNER reads as "BANNER".
		assertEquals("[event level=3, show BANNER b1, close BANNER b1]", seen.toString());
		assertSame(hub, EvtaTiaUtils.getInstance());
	}
}
