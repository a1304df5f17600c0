/*
 * Exercises three ad-side pieces under Robolectric: it sets a size on the slot, requests it and
 * prints how many requests were recorded. It then runs one GET through HttpExecutor against a
 * loopback HTTP server that answers 200 with an empty ad list. Finally it prints a signature that
 * Signer builds from the method, the URL and one id parameter.
 */
package com.vivo.mobilead;

import com.baidu.a.a.f;
import com.baidu.mobads.production.i.a;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.vivo.ic.BaseLib;
import com.vivo.mobilead.b.HttpExecutor;
import com.vivo.mobilead.b.HttpRequest;
import com.vivo.mobilead.b.Signer;
import com.weldator.game.Loopback;
import com.weldator.game.TestGame;

import java.io.IOException;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A caller of the ad pieces: it requests a preroll slot, runs one HTTP request and signs one. */
@RunWith(RobolectricTestRunner.class)
public class AdExample {

	@Test
	public void run() throws Exception {
		a slot = new a(TestGame.start(), "pub-1");
		slot.a(new f(640, 360));
		slot.request();
		System.out.println("preroll requests recorded: " + slot.requests.size());

		BaseLib.init(TestGame.start());
		// The handler answers every exchange the same way, so any path on this server returns that
		// JSON.
		HttpServer server = Loopback.http(new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				Loopback.answer(exchange, 200, "{\"ads\":[]}");
			}
		});
		// stop sits in finally, so the loopback server is closed even when the request or the
		// signing throws.
		try {
			String url = Loopback.url(server, "http") + "/ad";
			// The argument 1 is the tries count that HttpTask.execute takes, and the request asks
			// for GET with no params, read as UTF-8.
			System.out.println("answer: " + new HttpExecutor(new HttpRequest(url, HttpRequest.GET, null, "UTF-8")).execute(1));
			System.out.println("signature: " + Signer.sign("GET", url, Collections.singletonMap("id", "pub-1")));
		} finally {
			server.stop(0);
		}
	}
}
