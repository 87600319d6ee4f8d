/*
 * Forwards to Base64Encoder, so both give the same unwrapped Base64 text.
 */
package com.quavatro.cyvozo.base.utils.codec;

/**
 * See Base64Encoder.
 */
public final class Base64Utils {

	private Base64Utils() {
	}

	public static String encode(byte[] bytes) {
		return Base64Encoder.encode(bytes);
	}
}
