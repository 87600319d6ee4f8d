/*
 * Forwards public-key loading and encryption to base.utils.crypto's RsaCipher, passing arguments,
 * results and thrown exceptions through unchanged.
 */
package com.quavatro.cyvozo.base.utils.rsa;

import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.PublicKey;

/**
 * base.utils.crypto's RsaCipher under the name part of the callers import.
 */
public final class RsaCipher {

	/**
	 * The class has only static forwarding methods, so no instance is made.
	 */
	private RsaCipher() {
	}

	public static PublicKey loadPublicKey(InputStream inputStream) throws IOException, GeneralSecurityException {
		return com.quavatro.cyvozo.base.utils.crypto.RsaCipher.loadPublicKey(inputStream);
	}

	public static byte[] encrypt(byte[] data, PublicKey publicKey) throws GeneralSecurityException {
		return com.quavatro.cyvozo.base.utils.crypto.RsaCipher.encrypt(data, publicKey);
	}
}
