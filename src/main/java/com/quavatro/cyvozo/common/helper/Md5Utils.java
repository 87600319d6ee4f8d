/*
 * Computes MD5 digests of strings, byte arrays, files and streams through Md5Encoder. The variants
 * differ in how they fail: some return null, one returns an empty string and one lets IOException
 * escape. Only md5OfFile uppercases its result.
 */
package com.quavatro.cyvozo.common.helper;

import android.text.TextUtils;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.quavatro.cyvozo.base.utils.digest.Md5Encoder;
import com.quavatro.cyvozo.base.utils.io.IoUtils;
import com.quavatro.cyvozo.base.utils.text.StringUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

public class Md5Utils {

    public static String md5OfString(String str) {
        // Empty input yields an empty string rather than the digest of zero bytes.
        if (StringUtils.isEmpty((CharSequence) str)) {
            return "";
        }
        // getBytes uses the platform default charset, so the digest of non-ASCII text depends on
        // that charset.
        return md5OfBytes(str.getBytes());
    }

    public static String md5OfBytes(byte[] bytes) {
        String digest = null;
        try {
            // On any exception the error is printed and null is returned.
            digest = Md5Encoder.encodeBytes(bytes);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
        return digest;
    }

    public static String md5OfFile(File file) {
        InputStream fileInputStream = null;
        try {
            fileInputStream = new FileInputStream(file);
            // Unlike md5OfStream, the digest is uppercased here, and a missing or unreadable file
            // returns null rather than throwing.
            return Md5Encoder.encodeStream(fileInputStream).toUpperCase(Locale.ENGLISH);
        } catch (Exception e) {
            return null;
        } finally {
            IoUtils.closeQuietly(fileInputStream);
        }
    }

    public static String md5OfStream(InputStream is) {
        String digest = "";
        try {
            digest = Md5Encoder.encodeStream(is);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
        // If encoding threw, the empty default is returned as is; a non-empty digest is trimmed.
        return !TextUtils.isEmpty(digest) ? digest.trim() : digest;
    }

    /**
     * Unlike md5OfFile, a file that cannot be opened throws IOException. Digest failures inside
     * md5OfStream still come back as an empty string, and the result is not uppercased.
     */
    public static String md5OfFileStream(File file) throws IOException {
        FileInputStream fileInputStream = null;
        try {
            fileInputStream = new FileInputStream(file);
            String md5 = md5OfStream(fileInputStream);
            return md5;
        } finally {
            IoUtils.close(fileInputStream);
        }
    }


    /**
     * The same as md5OfString.
     */
    public static String md5(String str) {
        return md5OfString(str);
    }

    /**
     * The same as md5OfBytes.
     */
    public static String md5(byte[] bytes) {
        return md5OfBytes(bytes);
    }
}
