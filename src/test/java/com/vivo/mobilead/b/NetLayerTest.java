/*
 * Tests the HTTP layer (HttpExecutor running an HttpRequest, ReporterConnection.checkReachable and
 * Signer.sign) against a loopback server from Loopback. The server echoes the request body, or the
 * query when the body is empty, reports the method in an X-Method header, answers 404 on /missing
 * and redirects /moved to /. Failed executions must surface as NetException; the failure helper
 * returns their code. BaseLib must be initialised before each test, since the connectivity check
 * reads its context.
 */
package com.vivo.mobilead.b;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.vivo.ic.BaseLib;
import com.weldator.game.Loopback;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NetLayerTest {

	private HttpServer server;
	private String url;

	/** Answers "METHOD body-or-query" with X-Method; /missing is 404, /moved redirects to /. */
	@Before
	public void startServer() throws IOException {
		// Runs first, because the reachability test later takes the ConnectivityManager from
		// BaseLib.getContext().
		BaseLib.init(RuntimeEnvironment.getApplication());
		server = Loopback.http(new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				String path = exchange.getRequestURI().getPath();
				// The whole body is read before answering, so the handler can tell an empty POST
				// from one with form data.
				String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
				exchange.getResponseHeaders().add("X-Method", exchange.getRequestMethod());
				if (path.equals("/moved")) {
					exchange.getResponseHeaders().add("Location", "/");
				}
				int code = path.equals("/missing") ? 404 : path.equals("/moved") ? 302 : 200;
				// With no body and no query, getQuery() is null and the echo becomes "null"; for
				// "/?empty" it is "empty".
				Loopback.answer(exchange, code, body.isEmpty() ? exchange.getRequestURI().getQuery() + "" : body);
			}
		});
		// The port is known only after the server has bound, since Loopback.http asks for any free
		// port.
		url = Loopback.url(server, "http");
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	/**
	 * fail() throws an Error rather than an Exception, so it escapes the catch and fails the test;
	 * the return 0 only satisfies the compiler, and any exception other than NetException fails on
	 * the cast.
	 */
	private static int failure(HttpTask task, int tries) {
		try {
			task.execute(tries);
			fail();
			return 0;
		} catch (Exception e) {
			return ((NetException) e).getCode();
		}
	}

	@Test
	public void executorRunsGetAndFormPostAndHandsTheAnswerToTheParser() throws Exception {
		Map<String, String> params = new LinkedHashMap<>();
		params.put("name", "张 三");
		params.put("n", "1");
		// Method 2 is answered as POST; the fields go out in insertion order, UTF-8
		// percent-encoded with a space as %20. The override prefixes the X-Method header to the
		// default parse, which yields the echoed body.
		assertEquals("POST name=%E5%BC%A0%20%E4%B8%89&n=1", new HttpExecutor(new HttpRequest(url, 2, params, "UTF-8") {
			@Override
			public Object parseResponse(ResponseStream response) throws Exception {
				return response.getHeaders().get("X-Method") + " " + super.parseResponse(response);
			}
		}).execute(1));
		// Method 1 is a GET, so the server echoes the query "q=1"; 3 is the number of tries.
		assertEquals("q=1", new HttpExecutor(new HttpRequest(url + "/?q=1", 1, null, "UTF-8")).execute(3));
		// A POST with no params sends an empty body, so the echo is the query "empty".
		assertEquals("empty", new HttpExecutor(new HttpRequest(url + "/?empty", 2, null, "UTF-8")).execute(1));
	}

	@Test
	public void executorFailuresAreNetExceptions() {
		// Zero tries ends in code 101 rather than a result.
		assertEquals(101, failure(new HttpExecutor(new HttpRequest(url, 1, null, "UTF-8")), 0));
		// A 404 answer also ends in code 101.
		assertEquals(101, failure(new HttpExecutor(new HttpRequest(url + "/missing", 1, null, "UTF-8")), 1));
		// A NetException thrown by the parser comes out with its own code, 7, not 101.
		assertEquals(7, failure(new HttpExecutor(new HttpRequest(url, 1, null, "UTF-8") {
			@Override
			public Object parseResponse(ResponseStream response) throws Exception {
				throw new NetException(7);
			}
		}), 1));
		// With the server stopped the connection fails, giving 101 and an unreachable result.
		server.stop(0);
		assertEquals(101, failure(new HttpExecutor(new HttpRequest(url, 1, null, "UTF-8")), 1));
		assertFalse(new ReporterConnection().checkReachable(url));
	}

	@Test
	public void reachableMeansA2xxOr3xxAnswerOnANetwork() {
		// A 302 counts as reachable; a 404 and a malformed URL give false instead of throwing.
		assertTrue(new ReporterConnection().checkReachable(url + "/moved"));
		assertFalse(new ReporterConnection().checkReachable(url + "/missing"));
		assertFalse(new ReporterConnection().checkReachable("no url"));
		ConnectivityManager cm = (ConnectivityManager) BaseLib.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		// Without an active network, checkReachable is false and execution fails with 101 while
		// the server is still up.
		shadowOf(cm).setActiveNetworkInfo(null);
		assertFalse(new ReporterConnection().checkReachable(url));
		assertEquals(101, failure(new HttpExecutor(new HttpRequest(url, 1, null, "UTF-8")), 1));
	}

	@Test
	public void signatureCoversMethodPathAndSortedEncodedParams() throws Exception {
		// A reverse-ordered map is passed, so these fixed digests hold only if Signer sorts the
		// params itself; the method is given in lower case and the URL carries a path and query.
		Map<String, String> params = new TreeMap<>(Collections.reverseOrder());
		params.put("b", "1 2");
		params.put("a", "x");
		assertEquals("858260ce5a9a0c76006d5927c06babc9", Signer.sign("get", "http://127.0.0.1/a/b?z=9", params));
		assertEquals("d2c21eca6e3ba1f9f82ed02ad8171f29", Signer.sign("post", "http://127.0.0.1/", new TreeMap<String, String>()));
	}
}
