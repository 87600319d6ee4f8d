/*
 * Static helpers grouped by stage. Many of the extra names (isValidBitmap, isAvailable, resize,
 * resizeBitmap, fromView, viewToBitmap, saveToFile, loadSizedBitmap) only forward to one core
 * method, so a change to isValid, scale, createBitmapFromView, saveBitmap or loadBitmap reaches
 * them too. Loading goes through ImageLoader with request id 0. For a BitmapLoadListener, deliver
 * passes each result to all five of its callbacks. Nothing is cached or shared between calls.
 */
package com.quavatro.cyvozo.mechanism.bitmap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.GradientDrawable;
import android.view.View;

import com.quavatro.cyvozo.mechanism.image.ImageLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Bitmap work: loading from a url, checking, scaling, rotating, drawing views and saving.
 */
public class BitmapUtils {

    /**
     * Receives a loaded bitmap (null when loading failed) with its url. Each implementation
     * overrides the one of these it listens to.
     */
    public interface BitmapLoadListener {
        /**
         * deliver calls all five defaults for every load, so an implementation that overrides two
         * of them receives the same bitmap twice.
         */
        default void onLoaded(Bitmap bitmap) {
        }

        default void onLoaded(Bitmap bitmap, String url) {
        }

        default void onLoad(Bitmap bitmap) {
        }

        default void onBitmapLoaded(Bitmap bitmap) {
        }

        default void onBitmapLoaded(Bitmap bitmap, String url) {
        }
    }

    public interface BitmapLoadCallback extends BitmapLoadListener {
    }

    /** For lambdas: the bitmap (null when loading failed) and its url. */
    public interface OnBitmapLoaded {
        void onLoaded(Bitmap bitmap, String url);
    }

    protected BitmapUtils() {
    }

    // ---- loading ----

    public static void loadBitmap(final String url, int width, int height, final BitmapLoadListener listener) {
        // Every request passes id 0. The url reaches the listener through the closure, not through
        // the callback's arguments.
        ImageLoader.loadBitmap(0, url, width, height, new ImageLoader.ImageLoadCallback() {
            @Override
            public void onBitmapLoaded(int id, Bitmap bitmap) {
                deliver(listener, bitmap, url);
            }
        });
    }

    public static void loadBitmap(String url, BitmapLoadListener listener) {
        loadBitmap(url, 0, 0, listener);
    }

    public static void loadBitmap(final String url, final OnBitmapLoaded callback) {
        ImageLoader.loadBitmap(0, url, 0, 0, new ImageLoader.ImageLoadCallback() {
            @Override
            public void onBitmapLoaded(int id, Bitmap bitmap) {
                // callback is called without a null check when the load ends, so it must not be
                // null.
                callback.onLoaded(bitmap, url);
            }
        });
    }

    public static void loadSizedBitmap(String url, int width, int height, BitmapLoadListener listener) {
        loadBitmap(url, width, height, listener);
    }

    /**
     * A null listener drops the result. Otherwise the five methods run in this fixed order, each
     * with the same bitmap, which is null when loading failed.
     */
    private static void deliver(BitmapLoadListener listener, Bitmap bitmap, String url) {
        if (listener == null) {
            return;
        }
        listener.onLoaded(bitmap);
        listener.onLoaded(bitmap, url);
        listener.onLoad(bitmap);
        listener.onBitmapLoaded(bitmap);
        listener.onBitmapLoaded(bitmap, url);
    }

    // ---- checks ----

    public static boolean isValid(Bitmap bitmap) {
        // A recycled bitmap still exists as an object but its pixels are freed, so it counts as
        // invalid just as null does.
        return bitmap != null && !bitmap.isRecycled();
    }

    public static boolean isValidBitmap(Bitmap bitmap) {
        return isValid(bitmap);
    }

    public static boolean isAvailable(Bitmap bitmap) {
        return isValid(bitmap);
    }

    // ---- decoding ----

    public static Bitmap decodeFile(File file) {
        return file == null ? null : BitmapFactory.decodeFile(file.getAbsolutePath());
    }

    public static Bitmap decodeFile(String path) {
        return path == null ? null : BitmapFactory.decodeFile(path);
    }

    public static Bitmap decodeResource(Context context, int resId) {
        return BitmapFactory.decodeResource(context.getResources(), resId);
    }

    // ---- changing ----

    public static Bitmap scale(Bitmap bitmap, float ratio) {
        // Each side is rounded and kept at least 1, because createScaledBitmap rejects zero sizes.
        // For example, 3x2 at ratio 0.2 gives 0.6 rounded to 1 and 0.4 rounded to 0, then raised
        // to 1, so the result is 1x1.
        int width = Math.max(1, Math.round(bitmap.getWidth() * ratio));
        int height = Math.max(1, Math.round(bitmap.getHeight() * ratio));
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    public static Bitmap scale(Bitmap bitmap, int width, int height) {
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    public static Bitmap resize(Bitmap bitmap, int width, int height) {
        return scale(bitmap, width, height);
    }

    public static Bitmap resizeBitmap(Bitmap bitmap, int width, int height) {
        return scale(bitmap, width, height);
    }

    public static Bitmap rotate(Bitmap bitmap, int degrees) {
        // Any multiple of 360 (0, -360, 720) returns the same object rather than a copy. Callers
        // that recycle the input must check for that first.
        if (degrees % 360 == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        // At 90 or 270 the copy's width and height are swapped. The filter flag smooths edges when
        // the angle is not a right angle.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * A photo lying on its side (wider than high) is turned upright.
     */
    public static Bitmap fixOrientation(Bitmap bitmap) {
        // Only width and height are compared, never EXIF data. A 1920x1080 bitmap becomes
        // 1080x1920 through a 90-degree turn, and square or upright ones come back unchanged.
        return bitmap.getWidth() > bitmap.getHeight() ? rotate(bitmap, 90) : bitmap;
    }

    /**
     * The bitmap as shown: an immutable copy in ARGB_8888.
     */
    public static Bitmap toDisplayBitmap(Bitmap bitmap) {
        // An ARGB_8888 bitmap comes back as the same object, mutable or not. Only other configs
        // get a new immutable copy.
        if (bitmap.getConfig() == Bitmap.Config.ARGB_8888) {
            return bitmap;
        }
        return bitmap.copy(Bitmap.Config.ARGB_8888, false);
    }

    /**
     * Draws overlay over base's top-left corner; base must be mutable.
     */
    public static void overlayBitmap(Bitmap base, Bitmap overlay) {
        // A null paint draws at full opacity, and any part of overlay beyond base's edges is
        // clipped.
        new Canvas(base).drawBitmap(overlay, 0, 0, null);
    }

    // ---- views ----

    /**
     * The view drawn into a bitmap, at its laid-out size or, before layout, at its measured size.
     */
    public static Bitmap createBitmapFromView(View view) {
        int width = view.getWidth();
        int height = view.getHeight();
        // A view not yet laid out reports 0. Measuring with UNSPECIFIED lets it take the size it
        // wants, and laying it out at 0,0 gives draw that size. Each side is raised to at least 1,
        // because createBitmap rejects 0.
        if (width <= 0 || height <= 0) {
            view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            width = Math.max(1, view.getMeasuredWidth());
            height = Math.max(1, view.getMeasuredHeight());
            view.layout(0, 0, width, height);
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    public static Bitmap fromView(View view) {
        return createBitmapFromView(view);
    }

    public static Bitmap viewToBitmap(View view) {
        return createBitmapFromView(view);
    }

    /**
     * A left-to-right gradient between two colours such as "#ff6793", with rounded corners.
     */
    public static GradientDrawable createGradientDrawable(String startColor, String endColor, float cornerRadius) {
        GradientDrawable drawable = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT,
                new int[]{parseColor(startColor), parseColor(endColor)});
        drawable.setCornerRadius(cornerRadius);
        return drawable;
    }

    /**
     * A colour string Color.parseColor cannot read, such as a name it does not know, becomes
     * transparent instead of throwing, so that end of the gradient shows nothing.
     */
    private static int parseColor(String color) {
        try {
            return Color.parseColor(color);
        } catch (RuntimeException e) {
            return Color.TRANSPARENT;
        }
    }

    // ---- saving ----

    /**
     * Saves the bitmap as JPEG (PNG when the name ends in .png); false when it fails.
     */
    public static boolean saveBitmap(File file, Bitmap bitmap) {
        // A null file, or a null or recycled bitmap, returns false before anything on disk is
        // touched.
        if (file == null || !isValid(bitmap)) {
            return false;
        }
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            // The result of mkdirs is ignored. If the folder is still missing, FileOutputStream
            // throws an IOException and the method returns false.
            parent.mkdirs();
        }
        // Only the name decides the format: "a.PNG" is saved as PNG, while "a.webp" or a name with
        // no suffix gets JPEG data.
        Bitmap.CompressFormat format = file.getName().toLowerCase().endsWith(".png")
                ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
        try (OutputStream out = new FileOutputStream(file)) {
            // Quality 90 matters for JPEG only, since PNG is lossless. compress's own false is
            // passed on, and try-with-resources closes the stream on every path.
            return bitmap.compress(format, 90, out);
        } catch (IOException e) {
            return false;
        }
    }

    public static boolean saveBitmap(String path, Bitmap bitmap) {
        // A null path gives false without creating a File.
        return path != null && saveBitmap(new File(path), bitmap);
    }

    /**
     * Saves, then recycles the bitmap when recycle is set.
     */
    public static boolean saveBitmap(File file, Bitmap bitmap, boolean recycle) {
        boolean saved = saveBitmap(file, bitmap);
        // The bitmap is recycled even when saving failed, so it must not be used again after a
        // call with recycle set.
        if (recycle && bitmap != null) {
            bitmap.recycle();
        }
        return saved;
    }

    public static boolean saveToFile(String path, Bitmap bitmap) {
        return saveBitmap(path, bitmap);
    }

    public static boolean saveToFile(File file, Bitmap bitmap) {
        return saveBitmap(file, bitmap);
    }
}
