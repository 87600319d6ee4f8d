/*
 * Turns each digest byte into two hex characters through the HEX table, so MD5's 16 bytes give 32
 * characters.
 */
package com.quavatro.cyvozo.base.utils.sign;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Signs a text: the MD5 of its UTF-8 bytes, as 32 lower-case hex digits.
 */
public final class SignUtils {

	private static final char[] HEX = "0123456789abcdef".toCharArray();

	private SignUtils() {
	}

	public static String sign(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(Charset.forName("UTF-8")));
			char[] hex = new char[digest.length * 2];
			for (int i = 0; i < digest.length; i++) {
				hex[i * 2] = HEX[(digest[i] >> 4) & 0xF];
				hex[i * 2 + 1] = HEX[digest[i] & 0xF];
			}
			return new String(hex);
		} catch (NoSuchAlgorithmException e) {
			// Every Java platform must provide MD5, so this exception is wrapped as an unchecked
			// one rather than declared.
			throw new IllegalStateException(e);
		}
	}
}
