/*
 * Checks the codec helpers against the JDK's and Android's own implementations. It covers known
 * digest and hex output, and a Base64 round trip decoded by android.util.Base64. It also checks
 * that RSA output can be decrypted block by block with the JDK cipher, and that bodies made by the
 * JDK's gzip and zlib streams decompress correctly.
 */
package com.quavatro.cyvozo.base.utils;

import android.app.Application;
import android.util.Base64;

import com.quavatro.cyvozo.base.utils.codec.Base64Encoder;
import com.quavatro.cyvozo.base.utils.codec.HashUtils;
import com.quavatro.cyvozo.base.utils.compress.ByteUtils;
import com.quavatro.cyvozo.base.utils.crypto.RsaUtils;
import com.quavatro.cyvozo.base.utils.digest.ByteEncoder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PublicKey;
import java.util.Arrays;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.GZIPOutputStream;

import javax.crypto.Cipher;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/**
 * Digests, Base64, RSA with a PEM key, and body decompression.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CodecTest {
	private static final Charset UTF_8 = Charset.forName("UTF-8");

	@Test
	public void md5AndHex() throws Exception {
		// The MD5 of abc as lowercase hex; the stream overload must return the same string.
		assertEquals("900150983cd24fb0d6963f7d28e17f72", HashUtils.md5("abc"));
		assertEquals(HashUtils.md5("abc"), HashUtils.md5(new ByteArrayInputStream("abc".getBytes(UTF_8))));
		// Each byte becomes two lowercase hex digits, with the leading zero kept: 0 gives 00, 0xff
		// gives ff and 0x10 gives 10.
		assertEquals("00ff10", ByteEncoder.encode(new byte[]{0, (byte) 0xff, 0x10}));
	}

	@Test
	public void base64StaysOnOneLine() {
		// 300 bytes encode to 400 characters, longer than the 76-character lines of
		// Base64.DEFAULT, so a wrapping encoder would insert line breaks.
		byte[] data = new byte[300];
		Arrays.fill(data, (byte) 7);
		String encoded = Base64Encoder.encode(data);
		assertFalse(encoded.contains("\n"));
		assertArrayEquals(data, Base64.decode(encoded, Base64.DEFAULT));
	}

	@Test
	public void rsaEncryptsLongDataBlockByBlockWithPemKey() throws Exception {
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(1024);
		KeyPair pair = generator.generateKeyPair();
		// PEM text around the line-wrapped Base64 of the encoded key; Base64.DEFAULT ends its
		// output with a newline, so the footer starts on its own line.
		String pem = "-----BEGIN PUBLIC KEY-----\n"
				+ Base64.encodeToString(pair.getPublic().getEncoded(), Base64.DEFAULT)
				+ "-----END PUBLIC KEY-----\n";
		PublicKey key = RsaUtils.loadPublicKey(new ByteArrayInputStream(pem.getBytes(UTF_8)));

		byte[] plain = new byte[300];
		for (int i = 0; i < plain.length; i++) {
			plain[i] = (byte) i;
		}
		byte[] encrypted = RsaUtils.encrypt(plain, key);
		// A 1024-bit key gives 128-byte blocks, and PKCS#1 padding lets each block carry at most
		// 117 bytes. So 300 bytes need 3 blocks (117 + 117 + 66), which makes 384 output bytes.
		assertEquals(3 * 128, encrypted.length);

		Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		ByteArrayOutputStream decrypted = new ByteArrayOutputStream();
		// Each 128-byte block is decrypted on its own, matching how the plaintext was split.
		for (int offset = 0; offset < encrypted.length; offset += 128) {
			cipher.init(Cipher.DECRYPT_MODE, pair.getPrivate());
			decrypted.write(cipher.doFinal(encrypted, offset, 128));
		}
		assertArrayEquals(plain, decrypted.toByteArray());
	}

	@Test
	public void decompressesGzipAndZlibBodies() throws Exception {
		// The same text is compressed two ways, and decompress must tell the two formats apart
		// from the bytes alone.
		byte[] text = "{\"msg\":\"hello room\"}".getBytes(UTF_8);

		ByteArrayOutputStream gzip = new ByteArrayOutputStream();
		GZIPOutputStream gzipOut = new GZIPOutputStream(gzip);
		gzipOut.write(text);
		// close() writes the gzip trailer, so the buffer is complete only after this call.
		gzipOut.close();
		assertArrayEquals(text, ByteUtils.decompress(gzip.toByteArray()));

		ByteArrayOutputStream zlib = new ByteArrayOutputStream();
		DeflaterOutputStream zlibOut = new DeflaterOutputStream(zlib);
		zlibOut.write(text);
		zlibOut.close();
		assertArrayEquals(text, ByteUtils.decompress(zlib.toByteArray()));
	}
}
