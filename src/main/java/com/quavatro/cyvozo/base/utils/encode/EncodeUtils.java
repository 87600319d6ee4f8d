/*
 * Hands the bytes to codec.Base64Encoder.encode and returns its text.
 */
package com.quavatro.cyvozo.base.utils.encode;

import com.quavatro.cyvozo.base.utils.codec.Base64Encoder;

/**
 * See codec.Base64Encoder.
 */
public final class EncodeUtils {

	private EncodeUtils() {
	}

	public static String encode(byte[] bytes) {
		return Base64Encoder.encode(bytes);
	}
}
