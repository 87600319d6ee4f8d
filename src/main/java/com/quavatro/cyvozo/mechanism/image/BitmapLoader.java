/*
 * Loads bitmaps from HTTP URLs or local files, shrinking them by power-of-two sampling toward a
 * requested size, and can blur them into a SimpleDraweeView. The two blur pipelines read the
 * view's size on the main thread, load, decode and blur on a background scheduler, then return to
 * the main thread to set the image. Each returns its Subscription so the caller can cancel it.
 * downloadBitmap opens the connection and hands the stream to decodeStream, which buffers every
 * byte so the header dimensions are known before the real decode. On the URL paths, IO errors and
 * decode out-of-memory end as a null bitmap, not an exception.
 */
package com.quavatro.cyvozo.mechanism.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.annotation.Nullable;
import android.util.Pair;
import android.widget.ImageView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imageutils.BitmapUtil;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.quavatro.cyvozo.base.utils.Holder;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.base.utils.io.IoUtils;
import com.quavatro.cyvozo.base.utils.log.Logger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class BitmapLoader {

    private static final String TAG = BitmapLoader.class.getSimpleName();

    private static final byte[] buffer = new byte[1024 * 2];

    /**
     * 下载图片，模糊后显示
     */
    public static Subscription blurAndShow(final SimpleDraweeView view, final String url,
                                           final int radius) {
        // The Holders carry the target size from the main-thread step to the background map step;
        // they start null and must be set before the download reads them.
        final Holder<Integer> desWidth = Holder.of(null);
        final Holder<Integer> desHeight = Holder.of(null);
        // The view's size is read after switching to the main thread, where the view lives; the
        // later steps move off it.
        return Observable.just(url).observeOn(AndroidSchedulers.mainThread()).doOnNext(new Action1<String>() {
            @Override
            public void call(String s) {
                // The target is a quarter of the view, since the image is blurred anyway; an
                // unmeasured view (width 0) falls back to a quarter of the screen width, and the
                // height fallback also uses the screen width, e.g. 1080 px screen gives 270 x 270.
                desWidth.set(view.getWidth() > 0 ? view.getWidth() / 4 : ResourceUtils.displayMetrics().widthPixels / 4);
                desHeight.set(view.getHeight() > 0 ? view.getHeight() / 4 : ResourceUtils.displayMetrics().widthPixels / 4);
            }
        }).observeOn(Schedulers.computation()).map(new Func1<String, Bitmap>() {
            @Override
            public Bitmap call(String s) {
                // Runs on the computation scheduler; passing true makes decodeStream close the
                // response stream after reading.
                Bitmap bitmapFromNet = downloadBitmap(url, true, new Pair<Integer, Integer>(desWidth.get(), desHeight.get()));
                return bitmapFromNet;
            }
        }).filter(new Func1<Bitmap, Boolean>() {

            @Override
            public Boolean call(Bitmap bitmap) {
                // A failed download yields null, which is dropped here so the blur and display
                // steps never see it and the stream just completes.
                return bitmap != null;
            }
        }).doOnNext(new Action1<Bitmap>() {
            @Override
            public void call(Bitmap bitmap) {
                // Hands the bitmap and radius to BlurUtils.blur on the background thread, then
                // passes that same bitmap object on.
                BlurUtils.blur(ResourceUtils.appContext(), bitmap, radius);
            }
        }).observeOn(AndroidSchedulers.mainThread()).doOnNext(new Action1<Bitmap>() {
            @Override
            public void call(Bitmap bitmap) {
                // Back on the main thread because the view may only be changed there; CENTER_CROP
                // fills the view from the quarter-size bitmap.
                view.setScaleType(ImageView.ScaleType.CENTER_CROP);
                view.setImageBitmap(bitmap);
            }
        }).subscribe(new Subscriber<Bitmap>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                // An exception in any step ends here, is printed, and leaves the view unchanged.
                ThrowableExtension.printStackTrace(e);
            }

            @Override
            public void onNext(Bitmap s) {

            }
        });
    }

    /**
     * Reads the whole stream into memory, lets Fresco's BitmapUtil read the dimensions from the
     * header, then decodes once with a sample size. Returns null when reading throws, the
     * dimensions can't be read, or decoding runs out of memory. desSize and both of its values
     * must be non-null.
     */
    @Nullable
    public static Bitmap decodeStream(InputStream is, boolean closeAfterRead, Pair<Integer, Integer> desSize) {


        ByteArrayOutputStream bos = new ByteArrayOutputStream(32768);

        byte[] bytes = null;

        try {
            byte[] buf = new byte[1024 * 2];
            int read;
            // Stops at end of stream (-1); a read that returns 0 also ends the loop.
            while ((read = is.read(buf)) > 0) {
                bos.write(buf, 0, read);
            }
            bos.flush();
            // If a read throws, bytes stays null and the method returns null below.
            bytes = bos.toByteArray();

        } catch (IOException e) {
        } finally {
            // The caller decides whether the input is closed; the in-memory buffer is always
            // closed.
            if (closeAfterRead) {
                IoUtils.close(is);
            }
            IoUtils.close(bos);
        }

        if (bytes == null) {
            return null;
        }
        Bitmap bitmap = null;


        // A null result (unrecognised header) skips decoding, so null is returned.
        Pair<Integer, Integer> imageDimensions = BitmapUtil.decodeDimensions(bytes);
        if (imageDimensions != null) {
            int finalWidth = imageDimensions.first.intValue();
            int finalHeight = imageDimensions.second.intValue();


            int sampleSize = 1;

            // Doubles until both sides fit: a 2000 x 1000 image with target 270 x 480 goes 1 to 2
            // to 4 to 8, stopping at 250 x 125.
            while (finalWidth / sampleSize > desSize.first.intValue() || finalHeight / sampleSize > desSize.second.intValue()) {
                sampleSize <<= 1;
            }

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = false;
            options.inDither = false;
            // Only powers of two reach here, which the decoder applies as whole-step downscaling.
            options.inSampleSize = sampleSize;
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;

            try {
                // Running out of memory leaves bitmap null instead of crashing the caller.
                bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
            } catch (OutOfMemoryError e) {

            }

        }

        return bitmap;

    }

    /**
     * Opens the URL and delegates decoding to decodeStream; set becomes closeAfterRead, but the
     * finally block closes the stream and disconnects either way. An HTTP error status makes
     * getInputStream throw IOException, which, like a malformed URL, ends in a null return.
     */
    public static Bitmap downloadBitmap(String url, boolean set, Pair<Integer, Integer> desSize) {
        Bitmap bitmap = null;
        HttpURLConnection conn = null;
        InputStream is = null;
        try {
            // 组织Url
            URL imageURl = new URL(url);
            conn = (HttpURLConnection) imageURl.openConnection();
            conn.connect();

            is = conn.getInputStream();

            bitmap = decodeStream(is, set, desSize);


            // The finally block still runs after this return, releasing the connection.
            return bitmap;

        } catch (MalformedURLException e) {
            ThrowableExtension.printStackTrace(e);
        } catch (IOException e) {
            ThrowableExtension.printStackTrace(e);
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    ThrowableExtension.printStackTrace(e);
                }
            }
            if (conn != null) {
                conn.disconnect();
            }
        }
        return bitmap;
    }

    /**
     * 下载图片
     */
    public static Bitmap fetchBitmap(String url) {
        // Decodes at full resolution straight from the network stream, with no sampling, so large
        // images cost their full memory size.
        Bitmap bitmap = null;

        HttpURLConnection conn = null;
        InputStream is = null;
        try {
            URL imageURl = new URL(url);
            conn = (HttpURLConnection) imageURl.openConnection();
            conn.connect();
            is = conn.getInputStream();
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            // Returns null if the stream is not a decodable image.
            bitmap = BitmapFactory.decodeStream(is, null, options);
            return bitmap;

        } catch (MalformedURLException e) {
            ThrowableExtension.printStackTrace(e);
        } catch (IOException e) {
            ThrowableExtension.printStackTrace(e);
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    ThrowableExtension.printStackTrace(e);
                }
            }
            if (conn != null) {
                conn.disconnect();
            }
        }
        return bitmap;
    }


    /**
     * Two passes over the file: the first reads only the bounds, the second decodes with a
     * power-of-two sample size. A 1080 x 1920 file with target 200 x 200 gets sample size 16,
     * giving 67 x 120.
     */
    public static Bitmap decodeSampled(String filePath, int desWidth, int desHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // With inJustDecodeBounds set no bitmap is returned; only outWidth and outHeight are
        // filled. An unreadable file leaves them at -1, so the loop below does not run and the
        // final decode returns null.
        BitmapFactory.decodeFile(filePath, options);
        int outWidth = options.outWidth;
        int outHeight = options.outHeight;
        int sampleSize = 1;
        while (outHeight / sampleSize > desHeight || outWidth / sampleSize > desWidth) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        return BitmapFactory.decodeFile(filePath, options);
    }


    /**
     * 判断bitmap是否可用
     */
    public static boolean isBitmapAvailable(Bitmap bitmap) {
        Logger.debug("isBitmapAvailable:bitmap:" + bitmap);
        // Returns false for a null or recycled bitmap, and true otherwise.
        return !(bitmap == null || "".equals(bitmap) || bitmap.isRecycled());
    }


    /**
     * Same pipeline as blurAndShow, but localUrl is a file path decoded by decodeSampled on the io
     * scheduler, with no network access.
     */
    public static Subscription blurLocalInto(final SimpleDraweeView view, final String localUrl,
                                             final int radius) {
        final Holder<Integer> desWidth = Holder.of(null);
        final Holder<Integer> desHeight = Holder.of(null);
        return Observable.just(localUrl).observeOn(AndroidSchedulers.mainThread()).doOnNext(new Action1<String>() {
            @Override
            public void call(String s) {
                // A quarter of the measured view, e.g. 800 px wide gives 200; an unmeasured view
                // falls back to a fixed 200 px.
                desWidth.set(view.getWidth() > 0 ? view.getWidth() / 4 : 200);
                desHeight.set(view.getHeight() > 0 ? view.getHeight() / 4 : 200);
            }
        }).observeOn(Schedulers.io()).map(new Func1<String, Bitmap>() {
            @Override
            public Bitmap call(String s) {
                Bitmap bitmapFromNet = decodeSampled(localUrl, desWidth.get(), desHeight.get());
                return bitmapFromNet;
            }
        }).filter(new Func1<Bitmap, Boolean>() {

            @Override
            public Boolean call(Bitmap bitmap) {
                return bitmap != null;
            }
        }).doOnNext(new Action1<Bitmap>() {
            @Override
            public void call(Bitmap bitmap) {
                BlurUtils.blur(ResourceUtils.appContext(), bitmap, radius);
            }
        }).observeOn(AndroidSchedulers.mainThread()).doOnNext(new Action1<Bitmap>() {
            @Override
            public void call(Bitmap bitmap) {
                view.setScaleType(ImageView.ScaleType.CENTER_CROP);
                view.setImageBitmap(bitmap);
            }
        }).subscribe(new Subscriber<Bitmap>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                ThrowableExtension.printStackTrace(e);
            }

            @Override
            public void onNext(Bitmap s) {

            }
        });
    }
}
