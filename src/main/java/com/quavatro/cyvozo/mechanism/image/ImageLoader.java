/*
 * Turns url strings, file paths and resource ids into Fresco requests and shows them in
 * SimpleDraweeViews. Most public display and load overloads are thin aliases that end in show,
 * which builds one ImageRequest (cache choice, optional resize, optional low-res request,
 * autoplay) and swaps a new controller into the view. Placeholder overloads first set the
 * placeholder on the view's hierarchy and then call show. Blurred loads go to BitmapLoader
 * according to the url scheme. Bitmap loads decode through the image pipeline and pass the result
 * to a callback via deliver. toUriString is the shared step that turns bare absolute paths into
 * file uris.
 */
package com.quavatro.cyvozo.mechanism.image;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.text.TextUtils;

import com.facebook.common.executors.UiThreadImmediateExecutorService;
import com.facebook.common.references.CloseableReference;
import com.facebook.common.util.UriUtil;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import rx.Subscription;
import rx.subscriptions.Subscriptions;

/**
 * Loads pictures into SimpleDraweeViews through Fresco: network and local urls, app resources,
 * animated images, resized and blurred pictures (the blur returns its Subscription, to cancel it),
 * and plain bitmaps handed to a callback.
 */
public class ImageLoader {

    /**
     * Receives a decoded bitmap, or null when loading failed. The id is the one given to the load
     * call. Each implementation overrides the one of these that it listens to.
     */
    public interface ImageLoadCallback {
        /**
         * All three are no-ops by default, and deliver calls each of them in turn with the same
         * bitmap, so an implementation that overrides more than one receives that bitmap more than
         * once.
         */
        default void onBitmapLoaded(int id, Bitmap bitmap) {
        }

        default void onLoaded(int id, Bitmap bitmap) {
        }

        default void onImageLoaded(int id, Bitmap bitmap) {
        }
    }

    /**
     * Adds no methods, so an ImageLoadListener can be passed anywhere an ImageLoadCallback is
     * expected.
     */
    public interface ImageLoadListener extends ImageLoadCallback {
    }

    /**
     * Every member is static; the private constructor keeps the class from being instantiated.
     */
    private ImageLoader() {
    }

    // ---- network or local url into a view ----

    public static void display(SimpleDraweeView view, String url, ImageRequest.CacheChoice cacheChoice) {
        // Zero width and height mean no resize, and the null low-res url and null listener leave
        // those parts out of the controller.
        show(view, url, null, cacheChoice, false, null, 0, 0);
    }

    public static void display(SimpleDraweeView view, String url, ImageRequest.CacheChoice cacheChoice,
                               ControllerListener<? super ImageInfo> listener) {
        show(view, url, null, cacheChoice, false, listener, 0, 0);
    }

    /**
     * displayImage and the methods below it, up to loadImageWithListener, only forward to display
     * and differ from it in name alone.
     */
    public static void displayImage(SimpleDraweeView view, String url, ImageRequest.CacheChoice cacheChoice) {
        display(view, url, cacheChoice);
    }

    public static void displayUrl(SimpleDraweeView view, String url, ImageRequest.CacheChoice cacheChoice) {
        display(view, url, cacheChoice);
    }

    public static void displayWithCache(SimpleDraweeView view, String url, ImageRequest.CacheChoice cacheChoice) {
        display(view, url, cacheChoice);
    }

    public static void displayImageWithCache(SimpleDraweeView view, String url, ImageRequest.CacheChoice cacheChoice) {
        display(view, url, cacheChoice);
    }

    public static void displayScaledImage(SimpleDraweeView view, String url, ImageRequest.CacheChoice cacheChoice) {
        display(view, url, cacheChoice);
    }

    public static void showImage(SimpleDraweeView view, String url, ImageRequest.CacheChoice cacheChoice) {
        display(view, url, cacheChoice);
    }

    public static void load(SimpleDraweeView view, String url, ImageRequest.CacheChoice cacheChoice) {
        display(view, url, cacheChoice);
    }

    public static void load(SimpleDraweeView view, String url, ImageRequest.CacheChoice cacheChoice,
                            ControllerListener<? super ImageInfo> listener) {
        display(view, url, cacheChoice, listener);
    }

    public static void loadUrl(SimpleDraweeView view, String url, ImageRequest.CacheChoice cacheChoice) {
        display(view, url, cacheChoice);
    }

    public static void loadIcon(SimpleDraweeView view, String url, ImageRequest.CacheChoice cacheChoice) {
        display(view, url, cacheChoice);
    }

    public static void loadImage(SimpleDraweeView view, String url, ImageRequest.CacheChoice cacheChoice) {
        display(view, url, cacheChoice);
    }

    public static void loadImage(SimpleDraweeView view, String url, ImageRequest.CacheChoice cacheChoice,
                                 ControllerListener<? super ImageInfo> listener) {
        display(view, url, cacheChoice, listener);
    }

    public static void loadImageWithListener(SimpleDraweeView view, String url, ImageRequest.CacheChoice cacheChoice,
                                             ControllerListener<? super ImageInfo> listener) {
        display(view, url, cacheChoice, listener);
    }

    /**
     * Shows lowResUrl first (when not empty) until url arrives.
     */
    public static void loadImageWithListener(SimpleDraweeView view, String lowResUrl, String url,
                                             ImageRequest.CacheChoice cacheChoice,
                                             ControllerListener<? super ImageInfo> listener) {
        // The argument order changes here: lowResUrl is passed as show's third parameter, and url
        // is passed as the main request.
        show(view, url, lowResUrl, cacheChoice, false, listener, 0, 0);
    }

    /**
     * A path without a scheme is read as a local file.
     */
    public static void loadLocalImage(SimpleDraweeView view, String path, ImageRequest.CacheChoice cacheChoice) {
        display(view, toUriString(path), cacheChoice);
    }

    /**
     * The key names the picture in the cache: the same key shows the same picture.
     */
    public static void loadImageWithKey(SimpleDraweeView view, String path, ImageRequest.CacheChoice cacheChoice, String key) {
        // The key is used only as the source when path is empty, and it goes through the same
        // file-path conversion as a path.
        display(view, toUriString(TextUtils.isEmpty(path) ? key : path), cacheChoice);
    }

    public static void loadResourceImage(SimpleDraweeView view, String resourceUri, ImageRequest.CacheChoice cacheChoice) {
        // resourceUri is passed through as it is, so it must already be a full uri such as one
        // from UriUtil.getUriForResourceId; a value starting with '/' would be read as a file.
        display(view, resourceUri, cacheChoice);
    }

    // ---- resized ----

    public static void displaySizedImage(SimpleDraweeView view, String url, int width, int height,
                                         ImageRequest.CacheChoice cacheChoice) {
        // Both width and height must be positive for the resize to apply. A zero or negative value
        // in either one shows the picture at its decoded size.
        show(view, url, null, cacheChoice, false, null, width, height);
    }

    public static void loadImage(SimpleDraweeView view, String url, int width, int height,
                                 ImageRequest.CacheChoice cacheChoice) {
        displaySizedImage(view, url, width, height, cacheChoice);
    }

    public static void loadResizedImage(SimpleDraweeView view, String url, ImageRequest.CacheChoice cacheChoice,
                                        int width, int height) {
        displaySizedImage(view, url, width, height, cacheChoice);
    }

    // ---- animated ----

    public static void loadImage(SimpleDraweeView view, String url, ImageRequest.CacheChoice cacheChoice, boolean autoPlay) {
        // autoPlay makes the controller start an animated image as soon as it is ready; it has no
        // visible effect on still images.
        show(view, url, null, cacheChoice, autoPlay, null, 0, 0);
    }

    public static void loadAnimated(SimpleDraweeView view, String url, ImageRequest.CacheChoice cacheChoice, boolean autoPlay) {
        loadImage(view, url, cacheChoice, autoPlay);
    }

    public static void loadAnimatedImage(SimpleDraweeView view, String url, ImageRequest.CacheChoice cacheChoice) {
        loadImage(view, url, cacheChoice, true);
    }

    // ---- with a placeholder: a colour such as "#3a3a3a" when given, else the resource ----

    public static void loadImage(SimpleDraweeView view, String url, ImageRequest.CacheChoice cacheChoice,
                                 String placeholderColor, int placeholderRes) {
        loadImage(view, url, cacheChoice, false, placeholderColor, placeholderRes);
    }

    public static void loadImage(SimpleDraweeView view, String url, ImageRequest.CacheChoice cacheChoice, int placeholderRes) {
        loadImage(view, url, cacheChoice, false, null, placeholderRes);
    }

    public static void loadImageWithPlaceholder(SimpleDraweeView view, String url, ImageRequest.CacheChoice cacheChoice,
                                                String placeholderColor, int placeholderRes) {
        loadImage(view, url, cacheChoice, false, placeholderColor, placeholderRes);
    }

    public static void loadImage(SimpleDraweeView view, String url, ImageRequest.CacheChoice cacheChoice, boolean autoPlay,
                                 String placeholderColor, int placeholderRes) {
        // The placeholder is set on the view's hierarchy, not on the controller, so it stays for
        // later loads into the same view until it is set again.
        setPlaceholder(view, placeholderColor, placeholderRes);
        show(view, url, null, cacheChoice, autoPlay, null, 0, 0);
    }

    // ---- app resources ----

    public static void loadResource(SimpleDraweeView view, int resId) {
        loadResource(view, resId, false);
    }

    public static void loadResource(SimpleDraweeView view, int resId, boolean autoPlay) {
        // Resource ids become resource uris through UriUtil, and they always use the default cache
        // choice.
        show(view, UriUtil.getUriForResourceId(resId).toString(), null, ImageRequest.CacheChoice.DEFAULT, autoPlay, null, 0, 0);
    }

    public static void loadDrawable(SimpleDraweeView view, int resId) {
        loadResource(view, resId, false);
    }

    public static void displayResource(SimpleDraweeView view, int resId, boolean autoPlay) {
        loadResource(view, resId, autoPlay);
    }

    public static void loadLocalResource(SimpleDraweeView view, int resId, boolean autoPlay) {
        loadResource(view, resId, autoPlay);
    }

    public static void showDrawable(SimpleDraweeView view, int resId, boolean autoPlay) {
        loadResource(view, resId, autoPlay);
    }

    /**
     * url blank shows defRes; otherwise the picture scaled to wDp x hDp.
     */
    public static void displayBannerDp(String url, SimpleDraweeView view, int defRes, int wDp, int hDp) {
        ImageLoader2.displayBannerDp(url, view, defRes, wDp, hDp);
    }

    // ---- blurred ----

    /**
     * A url with a network scheme is downloaded; anything else is read as a local file.
     */
    public static Subscription loadBlurImage(SimpleDraweeView view, String url, ImageRequest.CacheChoice cacheChoice, int radius) {
        if (TextUtils.isEmpty(url)) {
            // An empty url returns a subscription that is already unsubscribed and starts no work.
            return Subscriptions.unsubscribed();
        }
        if (url.startsWith("http://") || url.startsWith("https://")) {
            return BitmapLoader.blurAndShow(view, url, radius);
        }
        return BitmapLoader.blurLocalInto(view, url.startsWith("file://") ? url.substring("file://".length()) : url, radius);
    }

    public static Subscription loadBlurred(SimpleDraweeView view, String url, ImageRequest.CacheChoice cacheChoice, int radius) {
        return loadBlurImage(view, url, cacheChoice, radius);
    }

    // ---- bitmaps ----

    /**
     * Decodes url (at most width x height when both are positive) and hands a copy of the bitmap to
     * the callback on the main thread, or null when it fails.
     */
    public static void loadBitmap(final int id, String url, int width, int height, final ImageLoadCallback callback) {
        if (TextUtils.isEmpty(url)) {
            // An empty url reports null at once, on the calling thread, instead of going through
            // the pipeline.
            deliver(callback, id, null);
            return;
        }
        ImageRequestBuilder builder = ImageRequestBuilder.newBuilderWithSource(Uri.parse(toUriString(url)));
        // Same rule as show: both sizes must be positive, otherwise the bitmap is decoded at full
        // size.
        if (width > 0 && height > 0) {
            builder.setResizeOptions(new ResizeOptions(width, height));
        }
        // The null caller context is accepted by the pipeline. The request keeps the default cache
        // choice because no CacheChoice is set on this builder.
        DataSource<CloseableReference<CloseableImage>> dataSource =
                Fresco.getImagePipeline().fetchDecodedImage(builder.build(), null);
        // Results come through UiThreadImmediateExecutorService, which runs the subscriber at once
        // when already on the main thread and posts it there otherwise.
        dataSource.subscribe(new BaseBitmapDataSubscriber() {
            @Override
            protected void onNewResultImpl(Bitmap bitmap) {
                // The pipeline recycles its bitmap once this returns, so the callback gets a copy.
                Bitmap copy = bitmap == null || bitmap.isRecycled() ? null : bitmap.copy(bitmap.getConfig() == null ? Bitmap.Config.ARGB_8888 : bitmap.getConfig(), false);
                // A null or recycled bitmap, or a copy that fails, arrives as null. A bitmap with
                // no config is copied as ARGB_8888, and the copy is immutable.
                deliver(callback, id, copy);
            }

            @Override
            protected void onFailureImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {
                // Any pipeline failure, such as a bad uri or a decode error, reaches the callback
                // as a null bitmap with the same id.
                deliver(callback, id, null);
            }
        }, UiThreadImmediateExecutorService.getInstance());
    }

    /**
     * Both this method and the loadImage variant below forward their arguments unchanged to
     * loadBitmap.
     */
    public static void load(int id, String url, int width, int height, ImageLoadCallback callback) {
        loadBitmap(id, url, width, height, callback);
    }

    public static void loadImage(int id, String url, int width, int height, ImageLoadCallback callback) {
        loadBitmap(id, url, width, height, callback);
    }

    /**
     * Fetches url into the disk cache so that a later display is quick.
     */
    public static void prepare(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // The DataSource returned by the prefetch is not kept, so this method gives no completion
        // signal and no way to cancel.
        Fresco.getImagePipeline().prefetchToDiskCache(ImageRequest.fromUri(toUriString(url)), null);
    }

    /**
     * Copies source into target, creating target's folder. Returns false when it fails.
     */
    public static boolean copyFile(File source, File target) {
        // Null arguments or a missing source return false before any folder is created.
        if (source == null || target == null || !source.exists()) {
            return false;
        }
        File parent = target.getParentFile();
        if (parent != null && !parent.exists()) {
            // If the folder cannot be made, the FileOutputStream below throws, and the method
            // returns false.
            parent.mkdirs();
        }
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(source);
            // FileOutputStream truncates an existing target, so the target is overwritten, not
            // appended to.
            out = new FileOutputStream(target);
            byte[] buffer = new byte[8 * 1024];
            int read;
            // The copy runs in 8 KiB chunks until read returns -1 at end of file, and write uses
            // only the bytes actually read.
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            // When an error happens partway through, the target keeps whatever bytes were already
            // written.
            return false;
        } finally {
            // Both streams are closed in finally on every path. Errors on close are swallowed, so
            // they cannot change the boolean result.
            closeQuietly(in);
            closeQuietly(out);
        }
    }

    // ---- internals ----

    private static void show(SimpleDraweeView view, String url, String lowResUrl, ImageRequest.CacheChoice cacheChoice,
                             boolean autoPlay, ControllerListener<? super ImageInfo> listener, int width, int height) {
        // A null view makes the call a silent no-op; no request is built.
        if (view == null) {
            return;
        }
        ImageRequest request = null;
        // An empty url leaves the request null, so the new controller has nothing to load.
        if (!TextUtils.isEmpty(url)) {
            // A null cacheChoice falls back to DEFAULT.
            ImageRequestBuilder builder = ImageRequestBuilder.newBuilderWithSource(Uri.parse(toUriString(url)))
                    .setCacheChoice(cacheChoice == null ? ImageRequest.CacheChoice.DEFAULT : cacheChoice);
            if (width > 0 && height > 0) {
                builder.setResizeOptions(new ResizeOptions(width, height));
            }
            request = builder.build();
        }
        // setOldController lets Fresco reuse the view's current controller instead of allocating
        // another one, while the new request still replaces the old one.
        DraweeController controller = Fresco.newDraweeControllerBuilder()
                .setOldController(view.getController())
                .setImageRequest(request)
                .setLowResImageRequest(TextUtils.isEmpty(lowResUrl) ? null : ImageRequest.fromUri(toUriString(lowResUrl)))
                .setAutoPlayAnimations(autoPlay)
                .setControllerListener(listener)
                .build();
        view.setController(controller);
    }

    private static void setPlaceholder(SimpleDraweeView view, String color, int placeholderRes) {
        // Without a hierarchy there is nothing to set a placeholder on, so the call returns and
        // the load still goes ahead in the caller.
        if (view == null || !view.hasHierarchy()) {
            return;
        }
        if (!TextUtils.isEmpty(color)) {
            try {
                // Color.parseColor accepts forms such as "#RRGGBB" and "#AARRGGBB", so "#3a3a3a"
                // gives an opaque dark grey. It throws IllegalArgumentException for anything it
                // cannot parse.
                view.getHierarchy().setPlaceholderImage(new ColorDrawable(Color.parseColor(color)));
                return;
            } catch (IllegalArgumentException e) {
                // not a colour: fall back to the resource
            }
        }
        // A resource id of 0 means none, which leaves any earlier placeholder in place.
        if (placeholderRes != 0) {
            view.getHierarchy().setPlaceholderImage(placeholderRes);
        }
    }

    private static void deliver(ImageLoadCallback callback, int id, Bitmap bitmap) {
        if (callback == null) {
            return;
        }
        // The order is fixed, onBitmapLoaded, then onLoaded, then onImageLoaded, and all three
        // receive the same bitmap instance.
        callback.onBitmapLoaded(id, bitmap);
        callback.onLoaded(id, bitmap);
        callback.onImageLoaded(id, bitmap);
    }

    /**
     * "/sdcard/a.jpg" becomes "file:///sdcard/a.jpg"; urls with a scheme stay as they are.
     */
    static String toUriString(String path) {
        if (path == null) {
            return null;
        }
        // Only a leading '/' adds the prefix. Relative paths such as "a.jpg" and strings that
        // already carry a scheme come back unchanged.
        return path.startsWith("/") ? "file://" + path : path;
    }

    /**
     * A close failure is ignored, so the cleanup in copyFile cannot throw; a null stream is
     * skipped.
     */
    private static void closeQuietly(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }
}
