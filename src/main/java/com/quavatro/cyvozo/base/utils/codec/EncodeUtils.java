/*
 * Forwards to Base64Encoder; the output matches Base64Utils.encode byte for byte.
 */
package com.quavatro.cyvozo.base.utils.codec;

/**
 * See Base64Encoder.
 */
public final class EncodeUtils {

	private EncodeUtils() {
	}

	public static String encode(byte[] bytes) {
		return Base64Encoder.encode(bytes);
	}
}
