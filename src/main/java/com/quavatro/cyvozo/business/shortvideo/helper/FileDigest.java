/*
 * Hashes a file's bytes with the MessageDigest from DigestProvider.newDigest(), streaming them
 * through a 4 KB buffer in updateDigest. It returns the result either as Base64 text or as raw
 * bytes. Failures are logged and turned into a fallback value rather than thrown.
 */
package com.quavatro.cyvozo.business.shortvideo.helper;

import com.quavatro.cyvozo.base.utils.codec.Base64Encoder;
import com.quavatro.cyvozo.base.utils.codec.DigestProvider;
import com.quavatro.cyvozo.base.utils.io.IoUtils;
import com.quavatro.cyvozo.base.utils.log.Logger;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;

public class FileDigest
{
	public static String computeMd5(File file)
	{
		String dest = "";
		InputStream inputStream = null;
		try
		{
			// The same array sets the BufferedInputStream size and is reused for every read, so
			// only one 4 KB chunk is held at a time.
			byte[] buffer = new byte[1024 * 4];
			inputStream = new BufferedInputStream(new FileInputStream(file), buffer.length);

			dest = Base64Encoder.encode(updateDigest(buffer, DigestProvider.newDigest(), inputStream).digest());
		}
		catch (Exception e)
		{
			Logger.errorThrowable(e, "", new Object[0]);
		}
		finally
		{
			IoUtils.closeQuietly(inputStream);
		}
		// Returns an empty string when opening or reading fails, for example for a missing file.
		return dest;
	}

	public static byte[] computeMd5Bytes(File file)
	{
		byte[] buffer = new byte[1024 * 4];
		InputStream inputStream = null;
		byte[] dest = null;
		try
		{
			inputStream = new BufferedInputStream(new FileInputStream(file), buffer.length);
			dest = updateDigest(buffer, DigestProvider.newDigest(), inputStream).digest();
		}
		catch (Exception e)
		{
			Logger.errorThrowable(e, "", new Object[0]);
		}
		finally
		{
			IoUtils.closeQuietly(inputStream);
		}
		// Returns null when opening or reading fails, unlike the empty string from computeMd5.
		return dest;
	}

	public static String toHexString(byte[] bytes)
	{
		if (bytes == null)
		{
			return null;
		}
		// Encodes as Base64, the same encoding computeMd5 applies, so computeMd5Bytes followed by
		// this call gives the same string for a readable file.
		return Base64Encoder.encode(bytes);
	}

	private static MessageDigest updateDigest(byte[] buffer, MessageDigest digest, InputStream inputStream) throws IOException
	{
		int read = inputStream.read(buffer, 0, buffer.length);
		// read returns -1 only at end of stream. Each chunk, possibly shorter than the buffer, is
		// fed with its exact length, so a 10000-byte file may go in as 4096, 4096 and 1808 bytes.
		while (read > -1)
		{
			digest.update(buffer, 0, read);
			read = inputStream.read(buffer, 0, buffer.length);
		}
		return digest;
	}
}
