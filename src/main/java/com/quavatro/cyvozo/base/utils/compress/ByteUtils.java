package com.quavatro.cyvozo.base.utils.compress;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.InflaterInputStream;

/**
 * Unpacks compressed message bodies: gzip when the data starts with the gzip magic number, zlib
 * (deflate with its header) otherwise.
 */
public final class ByteUtils {

	private ByteUtils() {
	}

	public static byte[] decompress(byte[] data) throws IOException {
		boolean gzip = data.length >= 2 && (data[0] & 0xff) == 0x1f && (data[1] & 0xff) == 0x8b;
		InputStream in = gzip ? new GZIPInputStream(new ByteArrayInputStream(data))
				: new InflaterInputStream(new ByteArrayInputStream(data));
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream(Math.max(64, data.length * 2));
			byte[] buffer = new byte[4096];
			int read;
			while ((read = in.read(buffer)) != -1) {
				out.write(buffer, 0, read);
			}
			return out.toByteArray();
		} finally {
			in.close();
		}
	}
}
