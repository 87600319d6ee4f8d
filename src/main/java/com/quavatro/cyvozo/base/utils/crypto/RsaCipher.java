/*
 * Forwards to RsaUtils: both load methods read a PEM public key and close the stream, and encrypt
 * encrypts block by block.
 */
package com.quavatro.cyvozo.base.utils.crypto;

import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.PublicKey;

/**
 * See RsaUtils.
 */
public final class RsaCipher {

	private RsaCipher() {
	}

	public static PublicKey loadPublicKey(InputStream inputStream) throws IOException, GeneralSecurityException {
		return RsaUtils.loadPublicKey(inputStream);
	}

	public static PublicKey readPublicKey(InputStream inputStream) throws IOException, GeneralSecurityException {
		return RsaUtils.loadPublicKey(inputStream);
	}

	public static byte[] encrypt(byte[] data, PublicKey publicKey) throws GeneralSecurityException {
		return RsaUtils.encrypt(data, publicKey);
	}
}
