package com.quavatro.cyvozo.base.utils.digest;

import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 of bytes or of a stream's content, as lower-case hexadecimal text. The stream is read to
 * its end and left open.
 */
public final class Md5Encoder {

	private Md5Encoder() {
	}

	static MessageDigest newMd5() {
		try {
			return MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	public static String encodeBytes(byte[] bytes) {
		return ByteEncoder.encode(newMd5().digest(bytes));
	}

	public static String encodeStream(InputStream inputStream) throws IOException {
		MessageDigest digest = newMd5();
		byte[] buffer = new byte[8192];
		int read;
		while ((read = inputStream.read(buffer)) != -1) {
			digest.update(buffer, 0, read);
		}
		return ByteEncoder.encode(digest.digest());
	}
}
