package com.quavatro.cyvozo.base.utils.bytes;

import java.util.Arrays;

/**
 * Byte helpers for message bodies.
 */
public final class ByteUtils {
	private static final byte[] EMPTY = new byte[0];

	private ByteUtils() {
	}

	/**
	 * A copy of the body, or an empty array for null.
	 */
	public static byte[] toBytes(byte[] body) {
		return body == null ? EMPTY : Arrays.copyOf(body, body.length);
	}
}
