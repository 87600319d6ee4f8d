package com.quavatro.cyvozo.base.utils.codec;

import android.util.Base64;

/**
 * Bytes as Base64 text on one line (no line breaks), as the servers take encrypted fields.
 */
public final class Base64Encoder {

	private Base64Encoder() {
	}

	public static String encode(byte[] bytes) {
		return Base64.encodeToString(bytes, Base64.NO_WRAP);
	}
}
