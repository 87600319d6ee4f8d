/*
 * Wraps HashUtils.md5 for strings, byte arrays, files and streams, turning failures into a
 * fallback value instead of an exception. The exception is md5OfFileChecked, which lets open and
 * close errors through. The string and file variants feed the byte and stream variants or
 * HashUtils directly, and they close any stream they open.
 */
package com.quavatro.cyvozo.common.audio;

import android.text.TextUtils;

import com.quavatro.cyvozo.base.utils.codec.HashUtils;
import com.quavatro.cyvozo.base.utils.io.IoUtils;
import com.quavatro.cyvozo.base.utils.text.StringUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

public class Md5Utils {

    /**
     * MD5 Of String
     */
    public static String md5OfString(String str) {
        // Null or empty input gives "" without hashing. Otherwise the bytes use the platform
        // default charset.
        return StringUtils.isEmpty((CharSequence) str) ? "" : md5OfBytes(str.getBytes());
    }

    /**
     * MD5 Of byte[]
     */
    public static String md5OfBytes(byte[] bytes) {
        String string = null;
        try {
            string = HashUtils.md5(bytes);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The result is null when hashing throws.
        return string;
    }

    /**
     * 给文件内容加密成MD5
     *
     * @return 返回的加密串
     */
    public static String md5OfFile(File file) {
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(file);
            // Upper-cased with an English locale so the hex letters stay the same whatever the
            // device locale. Any failure, including a missing file, gives null.
            return HashUtils.md5(fis).toUpperCase(Locale.ENGLISH);
        } catch (Exception e) {

        } finally {
            IoUtils.closeQuietly(fis);
        }
        return null;
    }

    /**
     * MD5 Of InputStream without IOException
     */
    public static String md5OfStream(InputStream inputStream) {
        String string = "";
        try {
            string = HashUtils.md5(inputStream);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A failure leaves "", and a result is trimmed only when it is non-empty.
        if (!TextUtils.isEmpty(string)) {
            string = string.trim();
        }

        return string;
    }

    /**
     * 给文件内容加密成MD5
     *
     * @return 返回的加密串
     * @throws IOException
     */
    public static String md5OfFileChecked(File file) throws IOException {
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(file);

            // A missing file throws FileNotFoundException here, but hashing errors are absorbed by
            // md5OfStream, which then returns "".
            return md5OfStream(fis);
        } finally {
            IoUtils.close(fis);
        }
    }

}
