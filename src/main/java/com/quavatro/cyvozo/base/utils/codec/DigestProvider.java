package com.quavatro.cyvozo.base.utils.codec;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * A new MD5 digest, for the file checksums that the servers compare.
 */
public final class DigestProvider {

	private DigestProvider() {
	}

	public static MessageDigest newDigest() {
		try {
			return MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
