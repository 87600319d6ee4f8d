package com.quavatro.cyvozo.base.utils.crypto;

import android.util.Base64;

import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES encryption of text with a key made from a pass phrase (the first 16 bytes of its SHA-256),
 * given back as one-line Base64; null when the text is null or encryption fails.
 */
public final class CryptoUtils {
	private static final Charset UTF_8 = Charset.forName("UTF-8");

	private CryptoUtils() {
	}

	public static String encrypt(String text, String passPhrase) {
		if (text == null || passPhrase == null) {
			return null;
		}
		try {
			byte[] hash = MessageDigest.getInstance("SHA-256").digest(passPhrase.getBytes(UTF_8));
			SecretKeySpec key = new SecretKeySpec(hash, 0, 16, "AES");
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, key);
			return Base64.encodeToString(cipher.doFinal(text.getBytes(UTF_8)), Base64.NO_WRAP);
		} catch (GeneralSecurityException e) {
			return null;
		}
	}
}
