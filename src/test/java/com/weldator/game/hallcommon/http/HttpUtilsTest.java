/*
 * Tests HttpUtils.fetchData and fetchDataSsl against loopback servers: redirects, capture of the
 * session cookie, gzip bodies, single-buffer reads, failures that return null, and https
 * redirects. Every handler records each request's Cookie header in cookies, so tests can count
 * requests and see what each one carried. sessionId and cookie in HttpUtils are static, so
 * startServer resets them before each test.
 */
package com.weldator.game.hallcommon.http;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.weldator.game.Loopback;
import com.weldator.game.TestGame;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;

/**
 * Conscrypt is turned off, so Robolectric uses the JDK's own TLS provider for the https server.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class HttpUtilsTest {

	/** Cookies the server saw, one a request. */
	private final List<String> cookies = new ArrayList<>();
	private HttpServer server;

	/** /old and /moved redirect to /plain, /loop to itself; /gzip and /big answer as named; the rest answers 500. */
	private final HttpHandler handler = new HttpHandler() {
		@Override
		public void handle(HttpExchange exchange) throws IOException {
			String path = exchange.getRequestURI().getPath();
			// Records null for a request that sent no Cookie header.
			cookies.add(exchange.getRequestHeaders().getFirst("Cookie"));
			if (path.equals("/old") || path.equals("/moved") || path.equals("/loop")) {
				// /loop redirects to itself, so following it never ends on its own.
				exchange.getResponseHeaders().add("Location", Loopback.url(server, "http") + (path.equals("/loop") ? path : "/plain"));
				Loopback.answer(exchange, path.equals("/old") ? 301 : 302, "");
			} else if (path.equals("/plain")) {
				// Of these pairs, the test expects only "SessionId=s42" to be kept as the session
				// id.
				exchange.getResponseHeaders().add("Set-Cookie", "lang=zh; SessionId=s42; Path=/");
				Loopback.answer(exchange, 200, "hello");
			} else if (path.equals("/gzip")) {
				exchange.getResponseHeaders().add("Content-Encoding", "gzip");
				// A length of 0 makes the server send a chunked body of unknown length, which the
				// gzip stream then writes.
				exchange.sendResponseHeaders(200, 0);
				try (OutputStream out = new GZIPOutputStream(exchange.getResponseBody())) {
					out.write("unzipped".getBytes(StandardCharsets.UTF_8));
				}
			} else if (path.equals("/big")) {
				// A string of 20000 NUL characters turned into 'x', larger than one read buffer.
				Loopback.answer(exchange, 200, new String(new char[20000]).replace('\0', 'x'));
			} else {
				Loopback.answer(exchange, 500, "no");
			}
		}
	};

	@Before
	public void startServer() throws IOException {
		TestGame.start();
		HttpUtils.sessionId = null;
		HttpUtils.cookie = "c=1";
		server = Loopback.http(handler);
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	private String fetch(String path, boolean once) {
		byte[] data = HttpUtils.fetchData(Loopback.url(server, "http") + path, once);
		return data == null ? null : new String(data, StandardCharsets.UTF_8);
	}

	@Test
	public void getFollowsRedirectsAndCarriesTheSessionIdOnceSet() {
		// The first fetch makes two requests, /old and /plain; the first carries only "c=1", and
		// the reply sets the session id.
		assertEquals("hello", fetch("/old", false));
		assertEquals("c=1", cookies.get(0));
		assertEquals("SessionId=s42", HttpUtils.sessionId);
		assertEquals("hello", fetch("/moved", false));
		// Index 2 is /moved of the second fetch, which now sends the session id after the base
		// cookie.
		assertEquals("c=1; SessionId=s42", cookies.get(2));
	}

	@Test
	public void bodiesAreUnzippedAndOnceModeKeepsOneBuffer() {
		assertEquals("unzipped", fetch("/gzip", false));
		assertEquals(20000, fetch("/big", false).length());
		String once = fetch("/big", true);
		// Once mode returns a single buffer's worth, not empty and no longer than bufferSize.
		assertTrue(once.length() > 0 && once.length() <= HttpUtils.bufferSize);
	}

	@Test
	public void otherCodesAndErrorsGiveNull() {
		assertNull(fetch("/missing", false));
		assertNull(fetch("/loop", false));
		// One request for /missing, then for /loop the first request plus one for each of
		// MAX_REDIRECTS followed redirects before giving up; with 5 that is 7 requests in all.
		assertEquals(1 + 1 + HttpUtils.MAX_REDIRECTS, cookies.size());
		server.stop(0);
		// A stopped server and a malformed URL both give null rather than throwing.
		assertNull(fetch("/plain", false));
		assertNull(HttpUtils.fetchData("not a url", false));
	}

	@Test
	public void httpsRewritesRedirectsToHttpsOnTheSameCheck() throws Exception {
		// The one-element array lets the handler name its own server, which is only assigned after
		// the handler is created.
		final HttpServer[] tls = new HttpServer[1];
		tls[0] = Loopback.https(new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				cookies.add(exchange.getRequestHeaders().getFirst("Cookie"));
				if (exchange.getRequestURI().getPath().equals("/old")) {
					// The redirect points at the TLS server with an http URL, and receiving
					// "secure /new" shows it was followed over https.
					exchange.getResponseHeaders().add("Location", Loopback.url(tls[0], "http") + "/new");
					Loopback.answer(exchange, 302, "");
				} else {
					Loopback.answer(exchange, 200, "secure " + exchange.getRequestURI().getPath());
				}
			}
		});
		try {
			byte[] data = HttpUtils.fetchDataSsl(Loopback.url(tls[0], "https") + "/old", false);
			assertArrayEquals("secure /new".getBytes(StandardCharsets.UTF_8), data);
			// https against the plain-http server fails the handshake and gives null.
			assertNull(HttpUtils.fetchDataSsl(Loopback.url(server, "https") + "/plain", false));
		} finally {
			tls[0].stop(0);
		}
	}
}
