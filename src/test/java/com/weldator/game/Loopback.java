/*
 * Starts JDK HTTP and HTTPS servers bound to the loopback address on a port the system picks, each
 * with one "/" context, so a single handler sees every path. url() builds the base address from
 * the bound port, and answer() writes a UTF-8 reply. https() first creates a fresh PKCS12 key pair
 * with the JDK's keytool. It then points this JVM's default trust store at that key, so clients
 * using the default trust settings accept the server.
 */
package com.weldator.game;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/** Servers on this machine's loopback address that answer from the request, for tests and examples. */
public final class Loopback {

	public static HttpServer http(HttpHandler handler) throws IOException {
		// Port 0 lets the system pick a free port; backlog 0 means the system default.
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", handler);
		server.start();
		return server;
	}

	/** An HTTPS server on a certificate made for this run, which this JVM is then told to trust. */
	public static HttpsServer https(HttpHandler handler) throws Exception {
		File dir = Files.createTempDirectory("tls").toFile();
		File store = new File(dir, "server.p12");
		Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
				"-keystore", store.getPath(), "-storetype", "PKCS12", "-storepass", "loopback", "-alias", "server",
				"-keyalg", "RSA", "-dname", "CN=127.0.0.1", "-ext", "SAN=ip:127.0.0.1", "-validity", "2")
				.inheritIO().start();
		// A nonzero exit means no key store exists, so the server is not started.
		if (keytool.waitFor() != 0) {
			throw new IOException("keytool failed");
		}
		KeyStore keys = KeyStore.getInstance("PKCS12");
		try (FileInputStream in = new FileInputStream(store)) {
			keys.load(in, "loopback".toCharArray());
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(keys, "loopback".toCharArray());
		SSLContext tls = SSLContext.getInstance("TLS");
		// Null trust managers and random source select the defaults; a server needs only its key
		// managers.
		tls.init(kmf.getKeyManagers(), null, null);
		// These properties feed the default SSL context, so they only affect defaults created
		// after this call.
		System.setProperty("javax.net.ssl.trustStore", store.getPath());
		System.setProperty("javax.net.ssl.trustStorePassword", "loopback");
		System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
		HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(tls));
		server.createContext("/", handler);
		server.start();
		return server;
	}

	public static String url(HttpServer server, String scheme) {
		return scheme + "://127.0.0.1:" + server.getAddress().getPort();
	}

	public static void answer(HttpExchange exchange, int code, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		// Length -1 tells HttpExchange there is no body, whereas 0 would mean a chunked body of
		// unknown length.
		exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
}
