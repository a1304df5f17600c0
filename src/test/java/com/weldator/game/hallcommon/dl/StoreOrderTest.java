/*
 * Tests the store-order request against a loopback HTTP server that plays the game server. On its
 * get-order path the server answers with an order echoing the third-party order id when the query
 * carries app id app7 and its token, with code 0 and "bad token" for any other query, and with 404
 * on any other path. Each test saves login info, calls request(), and then reads what arrived at
 * the listener (payInfo) or at the marker (order). A successful order leaves payInfo null and
 * fills order with the server's JSON.
 */
package com.weldator.game.hallcommon.dl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.evtatia.lib.dlconfig.DlConfig;
import com.evtatia.lib.dlinter.DlPayListener;
import com.evtatia.lib.model.DlLoginInfo;
import com.evtatia.lib.model.DlPayInfo;
import com.evtatia.lib.model.DlPayItem;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.weldator.game.Loopback;
import com.weldator.game.TestGame;
import com.weldator.game.hallcommon.HallConfig;

import java.io.IOException;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class StoreOrderTest {

	private HttpServer server;
	private DlPayInfo payInfo;
	private String order;

	private final DlPayListener listener = new DlPayListener() {
		@Override
		public void dlPayState(DlPayInfo info) {
			payInfo = info;
		}
	};
	private final DlMarker marker = new DlMarker() {
		@Override
		public void markOrder(String orderJson) {
			order = orderJson;
		}
	};

	/** The game server: an order for a known token, code 0 for any other, nothing on another path. */
	@Before
	public void startServer() throws IOException {
		TestGame.start();
		server = Loopback.http(new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				String query = exchange.getRequestURI().getQuery();
				if (!exchange.getRequestURI().getPath().equals("/sdkv1/get-order/")) {
					Loopback.answer(exchange, 404, "");
				} else if (query.contains("&app_id=app7&access_token=tok-secret&")) {
					// The id runs from just after the 15 characters of "third_order_id=" to the
					// first '&' in the query, so it comes out right only when that parameter is
					// first: "third_order_id=o-1&app_id=..." gives "o-1".
					String id = query.substring(query.indexOf("third_order_id=") + 15, query.indexOf('&'));
					Loopback.answer(exchange, 200, "{\"code\":1,\"msg\":\"ok\",\"order_id\":\"" + id + "\"}");
				} else {
					Loopback.answer(exchange, 200, "{\"code\":0,\"msg\":\"bad token\"}");
				}
			}
		});
		// The base URL is a static field, so each test points it at this test's own server port.
		HallConfig.baseUrl = Loopback.url(server, "http");
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	private void request() {
		// Both tests send this same item, so only the saved login info and the base URL decide
		// what the server answers.
		DlPayItem item = new DlPayItem("si\ngn", "o-1", "w-2", 600, "&order_ts=1");
		DdzStoreOrderHelper.requestDdzStoreOrder(item, listener, marker);
	}

	@Test
	public void orderForTheLoggedInAppReachesTheMarkerWithoutItsLogShowingTheToken() throws Exception {
		LoginHelper.saveLoginInfo(new DlLoginInfo("app7", "open9", "tok-secret"));
		// Reads the open id back by app id to show that the login info is stored before the
		// request looks up the token.
		assertEquals("open9", LoginHelper.getAppInfo("app7", PluginConfig.openIdKey));
		request();
		// On success no pay state is reported, and the order JSON goes to the marker instead.
		assertNull(payInfo);
		assertEquals("o-1", new JSONObject(order).getString("order_id"));
		// No log line under this tag may hold the token, even though the token travels in the
		// request query.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("cocos_dl_DlPayUtils")) {
			assertFalse(item.msg.contains("tok-secret"));
		}
	}

	@Test
	public void aRefusedOrNoAnswerIsAPayFailure() {
		LoginHelper.saveLoginInfo(new DlLoginInfo("app8", "open9", "other"));
		request();
		// The app8 login makes the server answer code 0, which becomes PAY_FAIL carrying the
		// server's own message.
		assertEquals(DlConfig.PAY_FAIL, payInfo.getCode());
		assertEquals("bad token", payInfo.getMsg());

		// The prefixed path misses the handler's get-order path, so the server answers 404 and the
		// helper reports abnormal data rather than a refusal.
		HallConfig.baseUrl = Loopback.url(server, "http") + "/down";
		request();
		assertEquals(DlConfig.PAY_DATA_ABNORMAL_STR, payInfo.getMsg());
		// Neither request reached the marker, so order keeps the null it starts with in each fresh
		// test instance.
		assertNull(order);
		// An app id that was never saved yields an empty string, not null.
		assertEquals("", LoginHelper.getAppInfo("none", PluginConfig.tokenKey));
	}
}
