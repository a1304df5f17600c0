package com.weldator.game.utils;

import android.content.Context;

import java.security.GeneralSecurityException;

import javax.net.ssl.SSLContext;

public final class SslUtils {

	/** A TLS context that trusts what the platform trusts. */
	public static SSLContext getSslContext(Context context) throws GeneralSecurityException {
		SSLContext sslContext = SSLContext.getInstance("TLS");
		// The nulls select the default key managers, trust managers and random source, so no
		// client certificate is offered.
		sslContext.init(null, null, null);
		return sslContext;
	}
}
