/*
 * Passes a SimpleDraweeView, URL, Fresco cache choice and controller listener straight to
 * ImageLoader.display, adding no checks of its own.
 */
package com.quavatro.cyvozo.mechanism.image;

import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;

/**
 * ImageLoader's display under the name some screens use.
 */
public final class ImageViewLoader {
    private ImageViewLoader() {
    }

    public static void load(SimpleDraweeView view, String url, ImageRequest.CacheChoice cacheChoice,
                            ControllerListener<? super ImageInfo> listener) {
        // Null arguments go through unchanged, and how they are handled is up to
        // ImageLoader.display.
        ImageLoader.display(view, url, cacheChoice, listener);
    }
}
