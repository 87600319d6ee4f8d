/*
 * Reading the stream collects the whole PEM text, which the String overload decodes into a key;
 * encrypt then sizes its blocks from that key.
 */
package com.quavatro.cyvozo.base.utils.crypto;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * RSA encryption with a public key read from a PEM file (an X.509 SubjectPublicKeyInfo between
 * "-----BEGIN PUBLIC KEY-----" lines). Data longer than one block is encrypted block by block
 * (PKCS#1 v1.5 padding) and the blocks joined.
 */
public final class RsaUtils {
	private static final String TRANSFORMATION = "RSA/ECB/PKCS1Padding";

	private RsaUtils() {
	}

	/**
	 * Reads the key from the stream and closes it.
	 */
	public static PublicKey loadPublicKey(InputStream inputStream) throws IOException, GeneralSecurityException {
		String pem;
		// The stream is closed in the finally block, even when reading fails.
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int read;
			while ((read = inputStream.read(buffer)) != -1) {
				out.write(buffer, 0, read);
			}
			pem = new String(out.toByteArray(), "UTF-8");
		} finally {
			inputStream.close();
		}
		return loadPublicKey(pem);
	}

	public static PublicKey loadPublicKey(String pem) throws GeneralSecurityException {
		StringBuilder base64 = new StringBuilder();
		// Header and footer lines start with "-----" and are dropped; trimming the other lines
		// keeps spaces and a stray carriage return out of the Base64 text.
		for (String line : pem.split("\r?\n")) {
			if (!line.startsWith("-----")) {
				base64.append(line.trim());
			}
		}
		byte[] der = Base64.decode(base64.toString(), Base64.DEFAULT);
		return KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(der));
	}

	public static byte[] encrypt(byte[] data, PublicKey publicKey) throws GeneralSecurityException {
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(Cipher.ENCRYPT_MODE, publicKey);
		// The modulus length rounded up to whole bytes; for example, a 2048-bit key gives 256. Any
		// key that is not an RSAPublicKey is taken as 128 bytes.
		int keyBytes = publicKey instanceof RSAPublicKey
				? (((RSAPublicKey) publicKey).getModulus().bitLength() + 7) / 8 : 128;
		// PKCS#1 v1.5 padding uses 11 bytes of each block, so a 256-byte key carries 245 bytes of
		// data per block.
		int blockSize = keyBytes - 11;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// The loop runs at least once, so empty data still gives one block. For example, 500 bytes
		// at 245 a block are read as 245, 245 and 10 bytes, giving three 256-byte blocks, 768
		// bytes in all.
		for (int offset = 0; offset < data.length || offset == 0; offset += blockSize) {
			int length = Math.min(blockSize, data.length - offset);
			byte[] block = cipher.doFinal(data, offset, length);
			out.write(block, 0, block.length);
			if (data.length == 0) {
				break;
			}
		}
		return out.toByteArray();
	}

	public static byte[] encryptBytes(byte[] data, PublicKey publicKey) throws GeneralSecurityException {
		return encrypt(data, publicKey);
	}
}
