package com.quavatro.cyvozo.base.utils.codec;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * A new SHA-1 digest, for short keys made from longer text.
 */
public final class DigestUtils {

	private DigestUtils() {
	}

	public static MessageDigest getDigest() {
		try {
			return MessageDigest.getInstance("SHA-1");
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
