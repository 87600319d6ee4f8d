package com.quavatro.cyvozo.base.utils.codec;

import com.quavatro.cyvozo.base.utils.digest.ByteEncoder;
import com.quavatro.cyvozo.base.utils.digest.Md5Encoder;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.security.MessageDigest;

/**
 * MD5 as lower-case hexadecimal text, of bytes, text (UTF-8) or a stream's content; and a SHA-1
 * digest for keys.
 */
public final class HashUtils {
	private static final Charset UTF_8 = Charset.forName("UTF-8");

	private HashUtils() {
	}

	public static String md5(byte[] bytes) {
		return Md5Encoder.encodeBytes(bytes);
	}

	public static String md5(String text) {
		return Md5Encoder.encodeBytes(text.getBytes(UTF_8));
	}

	public static String md5(InputStream inputStream) throws IOException {
		return Md5Encoder.encodeStream(inputStream);
	}

	/**
	 * The MD5 of the text, as hexadecimal: the same text always gives the same key.
	 */
	public static String digest(String text) {
		return md5(text);
	}

	public static MessageDigest getDigest() {
		return DigestUtils.getDigest();
	}

	public static String toHex(byte[] bytes) {
		return ByteEncoder.encode(bytes);
	}
}
