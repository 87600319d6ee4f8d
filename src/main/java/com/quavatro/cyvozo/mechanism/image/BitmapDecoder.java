/*
 * Turns image bytes into Bitmap objects, either from an InputStream that is buffered fully in
 * memory and downsampled to fit a target width and height, or directly from an HTTP URL.
 * decodeUrlScaled opens the connection with timeouts and hands its stream to decodeStream.
 * decodeStream reads every byte, asks Fresco's BitmapUtil for the dimensions, then decodes once
 * with a power-of-two sample size. decodeUrl decodes the response stream at full size. Read,
 * header and decode failures come back as null rather than as exceptions, and isBitmapAvailable
 * lets callers check a result before using it.
 */
package com.quavatro.cyvozo.mechanism.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.annotation.Nullable;
import android.util.Pair;

import com.facebook.imageutils.BitmapUtil;
import com.quavatro.cyvozo.base.utils.io.IoUtils;
import com.quavatro.cyvozo.logger.IKLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class BitmapDecoder {
    private static final String TAG = BitmapDecoder.class.getSimpleName();
    private static final byte[] readBuffer = new byte[2048];

    /**
     * <p>
     * 从流文件解析成Bitmap，可根据宽高进行一定倍数的压缩操作
     * </p>
     *
     * @param in        文件流
     * @param closeIn   是否关闭输入流
     * @param size      压缩宽高 {@link Pair#first}必须为宽 {@link Pair#second} 必须是高
     * @return 解析好的Bitmap位图文件
     */
    @Nullable
    public static Bitmap decodeStream(InputStream in, boolean closeIn, Pair<Integer, Integer> size) {
        // The whole stream is copied into memory so the same bytes can serve both the dimension
        // probe and the real decode.
        final ByteArrayOutputStream out = new ByteArrayOutputStream(32768);
        byte[] b = null;
        final byte[] readBuffer = new byte[2048];
        try {
            int read;
            // The loop stops when read returns -1 at end of stream. A read error returns null from
            // the method after the finally block has closed the streams.
            while ((read = in.read(readBuffer)) > 0) {
                out.write(readBuffer, 0, read);
            }
            out.flush();
            b = out.toByteArray();
        } catch (IOException e) {
            return null;
        } finally {
            // The caller's stream is closed only when closeIn is true; out is closed in every
            // case.
            if (closeIn)
                IoUtils.closeQuietly(in);
            IoUtils.closeQuietly(out);
        }

        if (b == null)
            return null;
        // Fresco parses only the image header here. A null result means the bytes are not in a
        // format it recognises, and the method gives up.
        Pair<Integer, Integer> wh = BitmapUtil.decodeDimensions(b);
        if (wh == null) {
            return null;
        }
        int w = wh.first;
        int h = wh.second;
        int size_w = size.first;
        int size_h = size.second;
        // Find the power-of-two sample size that fits the target size
        int scale = 1;
        // Doubles scale until both sides fit. A 1000x800 image with target 300x300 goes 1
        // (1000>300), then 2 (500>300), then 4 (250 and 200 both fit), so scale ends at 4. The
        // size pair must hold a positive width and height.
        while (true) {
            if (((w / scale) > size_w) || ((h / scale) > size_h)) {
                scale <<= 1;
            } else {
                break;
            }
        }

        BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
        // Decode with inSampleSize
        decodeOptions.inJustDecodeBounds = false;
        decodeOptions.inDither = false;
        // Because scale is a power of two, the decoder uses it as given, producing roughly w/scale
        // by h/scale pixels.
        decodeOptions.inSampleSize = scale;
        decodeOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
        Bitmap bitmap = null;
        try {
            // An OutOfMemoryError while allocating the pixels is swallowed, so bitmap stays null.
            bitmap = BitmapFactory.decodeByteArray(b, 0,
                    b.length, decodeOptions);
        } catch (OutOfMemoryError e) {
        }
        return bitmap;
    }

    /**
     * <p>
     * 从url链接加载Bitmap，支持根据指定宽高缩放
     * </p>
     *
     * @param urlPath   对应的url地址
     * @param closeIn   是否关闭输入流
     * @param size      压缩宽高 {@link Pair#first}必须为宽 {@link Pair#second} 必须是高
     * @return 解析好的Bitmap位图文件
     */
    public static Bitmap decodeUrlScaled(String urlPath, boolean closeIn, Pair<Integer, Integer> size) {
        Bitmap bitmap = null;

        HttpURLConnection con = null;
        InputStream i = null;
        try {
            URL imageURl = new URL(urlPath);
            con = (HttpURLConnection) imageURl.openConnection();
            // Connect and read each fail after 5000 ms with an IOException, which is printed and
            // leads to a null return.
            con.setConnectTimeout(5000);
            con.setReadTimeout(5000);
            con.connect();
            i = con.getInputStream();
            // decodeStream may already have closed i when closeIn is true. The finally block
            // closes it again either way and then disconnects.
            bitmap = decodeStream(i, closeIn, size);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (i != null) {
                try {
                    i.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (con != null) {
                con.disconnect();
            }
        }

        return bitmap;
    }

    public static Bitmap decodeUrl(String urlPath) {
        Bitmap bitmap = null;

        HttpURLConnection con = null;
        InputStream i = null;
        try {
            URL imageURl = new URL(urlPath);
            con = (HttpURLConnection) imageURl.openConnection();
            // No timeouts are set here, so the connection's defaults apply.
            con.connect();
            i = con.getInputStream();
            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inPreferredConfig = Bitmap.Config.ARGB_8888;
            // Decodes at full size straight from the network stream, without sampling. A stream
            // the decoder can't read gives null.
            bitmap = BitmapFactory.decodeStream(i, null, o);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (i != null) {
                try {
                    i.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (con != null) {
                con.disconnect();
            }
        }
        return bitmap;
    }

    public static boolean isBitmapAvailable(Bitmap bitmap) {

        IKLog.debug("isBitmapAvailable:bitmap:" + bitmap);
        // A bitmap counts as usable only if it is non-null and not recycled.
        return bitmap != null && !"".equals(bitmap) && !bitmap.isRecycled();
    }
}
