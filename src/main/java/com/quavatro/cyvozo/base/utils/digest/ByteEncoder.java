/*
 * Each byte becomes two characters, the high half first.
 */
package com.quavatro.cyvozo.base.utils.digest;

/**
 * Bytes as lower-case hexadecimal text, two digits a byte.
 */
public final class ByteEncoder {
	private static final char[] HEX = "0123456789abcdef".toCharArray();

	private ByteEncoder() {
	}

	public static String encode(byte[] bytes) {
		char[] chars = new char[bytes.length * 2];
		for (int i = 0; i < bytes.length; i++) {
			// The mask drops the sign bits that the shift carries in, so -1 (0xff) gives "ff".
			chars[i * 2] = HEX[(bytes[i] >> 4) & 0x0f];
			chars[i * 2 + 1] = HEX[bytes[i] & 0x0f];
		}
		return new String(chars);
	}
}
