/*
 * Downloads a URL's body with a GET over HTTP or HTTPS, through a gateway proxy picked from the
 * network type, and returns it as bytes or null. The two fetch methods build the same Cookie
 * header from the shared static cookie and sessionId and unzip gzip or deflate bodies. On a 301 or
 * 302 they save any session cookie and pass the Location to followRedirect, which calls back into
 * one of them. followRedirect counts hops in a per-thread counter, while sessionId is one value
 * shared by every thread and every request.
 */
package com.weldator.game.hallcommon.http;

import com.weldator.game.Game;
import com.weldator.game.hallcommon.Utils.HallLog;
import com.weldator.game.utils.SslUtils;
import com.weldator.pay.NetworkState;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.util.zip.GZIPInputStream;
import java.util.zip.InflaterInputStream;

import javax.net.ssl.HttpsURLConnection;

public final class HttpUtils  {
	static String tag="cocos_HttpUtils";
	/**
	 * Each read takes at most this many bytes, so with get_response_once the result holds at most
	 * bufferSize bytes, 8192 by default.
	 */
	public static int bufferSize = 8192;
	/**
	 * Holds the whole name=value pair kept by saveSessionId, for example "sessionid=ab", and is
	 * appended after cookie.
	 */
	public static String sessionId = null;
	public static String cookie = "";
	public static HttpURLConnection connection = null;
	public static HttpsURLConnection sslConnection = null;
	/** Most redirects one request follows; a longer chain gives null. */
	static final int MAX_REDIRECTS = 20;
	/** Redirects the current thread's request has followed so far. */
	private static final ThreadLocal<int[]> redirects = new ThreadLocal<int[]>() {
		@Override
		protected int[] initialValue() {
			return new int[1];
		}
	};

	/**
	 * Gives the body over HTTPS, or null; with get_response_once only the first chunk read is
	 * kept.
	 */
	public static byte[] fetchDataSsl(String destUrl, boolean get_response_once){
		HallLog.debug(tag, " getDataFromServer real destUrl:"+destUrl);
		byte[] bs = new byte[bufferSize];
		HttpsURLConnection sslConnection = null;
		try {
			// This setting is static and covers every connection opened later in the process; with
			// the instance flag below, 3xx codes reach the switch instead of being followed
			// silently.
			HttpsURLConnection.setFollowRedirects(false);
			URL url = new URL(destUrl);
			Proxy proxy = getProxy();
			if(proxy == null){
				sslConnection = (HttpsURLConnection) url.openConnection();
			}else{
				sslConnection = (HttpsURLConnection) url.openConnection(proxy);
			}
			sslConnection.setDoOutput(false);
			sslConnection.setDoInput(true);
			sslConnection.setRequestMethod( "GET" );
			sslConnection.setUseCaches(false);
			sslConnection.setInstanceFollowRedirects(false);
			if(sessionId != null){
				// With cookie "a=1" and sessionId "sessionid=x" the header sent is "a=1;
				// sessionid=x".
				sslConnection.setRequestProperty( "Cookie",cookie+"; "+sessionId);
			}else{
				sslConnection.setRequestProperty( "Cookie", cookie);
			}
			sslConnection.setRequestProperty( "Accept-Encoding", "gzip, deflate" );
			sslConnection.setRequestProperty( "Connection", "Keep-Alive" );
			sslConnection.setRequestProperty( "Referer", destUrl);
			// The socket factory must be set before connect, since the TLS handshake happens
			// there.
			sslConnection.setSSLSocketFactory(SslUtils.getSslContext(Game.context).getSocketFactory());
			
			sslConnection.connect();
			int responeCode = sslConnection.getResponseCode();
			switch (responeCode) {
			case HttpURLConnection.HTTP_OK: {
				saveSessionId(sslConnection.getHeaderField("Set-Cookie"));
				final String contentEncoding = sslConnection.getHeaderField("Content-Encoding");
				BufferedInputStream bis = null;
				// The body is unzipped when the server names gzip or deflate, the two it accepts.
				if ((null!=contentEncoding)&&(contentEncoding.indexOf("gzip")!=-1) ) {
					bis = new BufferedInputStream(new GZIPInputStream( sslConnection.getInputStream() ) );
				} else if ((null!=contentEncoding)&&(contentEncoding.indexOf("deflate")!=-1) ) {
					bis = new BufferedInputStream(new InflaterInputStream(sslConnection.getInputStream()));
				} else {
					bis = new BufferedInputStream(sslConnection.getInputStream());
				}
				ByteArrayOutputStream bout = new ByteArrayOutputStream();
				int fetchLen = 0;
				while (true) {
					fetchLen = bis.read(bs);
					if (fetchLen==-1) break;
					bout.write(bs, 0, fetchLen);
					// Breaking here keeps only what one read returned, which may be fewer bytes
					// than the body.
					if ( get_response_once ){
						break;
					}
				}
				bs = bout.toByteArray();
				bout.close();
				bis.close();
				return bs;
			}
			case HttpURLConnection.HTTP_MOVED_TEMP:
			case HttpURLConnection.HTTP_MOVED_PERM: {
				saveSessionId(sslConnection.getHeaderField("Set-Cookie"));
				String location = sslConnection.getHeaderField("Location");
				// follow the redirect over https, without the :8000 port
				if(location.contains("http")){
					location = location.replace("http:", "https:");
					location = location.replace(":8000", "");
				}
				// Each redirect recurses, up to MAX_REDIRECTS hops, and the outer connection stays
				// open until the inner call returns.
				return followRedirect(location, true, get_response_once);
			}
			default:
				// Any other code is only logged and falls through to the null return.
				HallLog.info(tag, "connectNewhost destUrl"+destUrl + "responeCode:"+responeCode);
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally{
			// This runs after the return too, so the connection is closed once the body is copied
			// or the redirect chain ends.
			if(sslConnection != null)
				sslConnection.disconnect();
		}
		// Null means a non-200, non-redirect code, too many redirects or any exception; callers
		// cannot tell these apart.
		return null;
	}
	
	/**
	 * Same flow as fetchDataSsl, but with the default socket factory and no Referer header.
	 */
	public static byte[] fetchData(String destUrl, boolean get_response_once){
		HallLog.debug(tag, " getDataFromServer real destUrl:"+destUrl);
		byte[] bs = new byte[bufferSize];
		HttpURLConnection connection = null;
		try {
			HttpURLConnection.setFollowRedirects(false);
			URL url = new URL(destUrl);
			Proxy proxy = getProxy();
			if(proxy == null){
				connection = (HttpURLConnection) url.openConnection();
			}else{
				connection = (HttpURLConnection) url.openConnection(proxy);
			}
			connection.setDoOutput(false);
			connection.setDoInput(true);
			connection.setRequestMethod( "GET" );
			connection.setUseCaches(false);
			connection.setInstanceFollowRedirects(false);
			if(sessionId != null){
				connection.setRequestProperty( "Cookie",cookie+"; "+sessionId);
			}else{
				connection.setRequestProperty( "Cookie", cookie);
			}
			connection.setRequestProperty( "Accept-Encoding", "gzip, deflate" );
			connection.setRequestProperty( "Connection", "Keep-Alive" );
			connection.connect();
			int responeCode = connection.getResponseCode();
			switch (responeCode) {
			case HttpURLConnection.HTTP_OK: {
				saveSessionId(connection.getHeaderField("Set-Cookie"));
				final String contentEncoding = connection.getHeaderField("Content-Encoding");
				BufferedInputStream bis = null;

				if ((null!=contentEncoding)&&(contentEncoding.indexOf("gzip")!=-1) ) {
					bis = new BufferedInputStream(new GZIPInputStream(connection.getInputStream()));
				} else if ((null!=contentEncoding)&&(contentEncoding.indexOf("deflate")!=-1) ) {
					bis = new BufferedInputStream(new InflaterInputStream(connection.getInputStream()));
				} else {
					bis = new BufferedInputStream(connection.getInputStream());
				}
				ByteArrayOutputStream bout = new ByteArrayOutputStream();
				int fetchLen = 0;
				while (true) {
					fetchLen = bis.read(bs);
					if (fetchLen==-1) break;
					bout.write(bs, 0, fetchLen);
					if ( get_response_once ){
						break;
					}
				}
				bs = bout.toByteArray();
				bout.close();
				bis.close();
				return bs;
			}
			case HttpURLConnection.HTTP_MOVED_TEMP:
			case HttpURLConnection.HTTP_MOVED_PERM: {
				saveSessionId(connection.getHeaderField("Set-Cookie"));
				String location = connection.getHeaderField("Location");
				// Here the Location is followed unchanged, so a redirect to another scheme is
				// opened as that scheme. Like fetchDataSsl, it follows up to MAX_REDIRECTS hops.
				return followRedirect(location, false, get_response_once);
			}
			default:
				HallLog.info(tag, "connectNewhost destUrl"+destUrl + "responeCode:"+responeCode);
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally{
			if(connection != null)
				connection.disconnect();
		}
		return null;
	}

	/** Fetches a redirect's target the same way, or gives null once MAX_REDIRECTS hops are taken. */
	private static byte[] followRedirect(String location, boolean ssl, boolean getResponseOnce) {
		// Checking before incrementing lets 20 redirects through; the 21st in one chain gives
		// null.
		int[] hops = redirects.get();
		if (hops[0] >= MAX_REDIRECTS) {
			return null;
		}
		hops[0]++;
		try {
			return ssl ? fetchDataSsl(location, getResponseOnce) : fetchData(location, getResponseOnce);
		} finally {
			// Decrementing in finally restores the count whether the nested fetch returns or
			// throws, so a finished chain leaves the thread at zero.
			hops[0]--;
		}
	}

	// WAP gateway proxy chosen by the current network type
	private static Proxy getProxy(){
		Proxy proxy = null;
		try{
			int networkType = NetworkState.getNetworkType(Game.context);
			// A network type of zero or below, or an exception, leaves proxy null and the fetch
			// methods connect directly.
			if(networkType > 0){
				// A positive type below 3 selects one gateway and 3 or more the other, both on
				// port 80.
				if(networkType < 3){
					proxy = new Proxy(Proxy.Type.HTTP,  new InetSocketAddress("10.0.0.172", 80));
				}else{
					proxy = new Proxy(Proxy.Type.HTTP,  new InetSocketAddress("10.0.0.200", 80));
				}
			}
		}catch (Exception e) {
			// A failure here only logs; the null result makes the request go out with no proxy.
			HallLog.error("WeldatorDdz", "returnNetProxy occurred exception! error message is "+e.getMessage());
		}
		return proxy;

	}

	private static void saveSessionId(String value){
		// A missing Set-Cookie header, or one with no sessionid pair, leaves the stored sessionId
		// as it was.
		if(value != null){
			// Splitting on ";" skips attributes such as Path, so "SESSIONID=42; Path=/" stores
			// "SESSIONID=42" because the match ignores case.
			String[] values = value.split(";");
			for(int ii = 0; ii < values.length; ii++){
				String v = values[ii].trim();
				if(v.toLowerCase().startsWith("sessionid")){
					sessionId = v;
					HallLog.info(tag, "gSession saved");
					break;
				}
			}
		}
	}
	
}
