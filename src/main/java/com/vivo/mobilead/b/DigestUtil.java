package com.vivo.mobilead.b;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class DigestUtil {

	/** The MD5 of the text's UTF-8 bytes, as 32 lower-case hex digits. */
	public static String digest(String source) throws NoSuchAlgorithmException {
		// Every Java platform must provide MD5, so the checked exception is not expected in
		// practice.
		byte[] md5 = MessageDigest.getInstance("MD5").digest(source.getBytes(StandardCharsets.UTF_8));
		StringBuilder sb = new StringBuilder();
		for (byte b : md5) {
			// & 0xff turns the signed byte into 0..255, so -1 prints "ff"; %02x keeps the leading
			// zero, so 10 prints "0a".
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}
}
