package com.quavatro.cyvozo.mechanism.localimage;

import android.widget.ImageView;

/**
 * The local picture loader under the name some screens use: decodes files off the main thread at
 * the asked size and shows them.
 */
public final class LocalImageLoader {
    private static final LocalImageLoader INSTANCE = new LocalImageLoader();

    private LocalImageLoader() {
    }

    public static LocalImageLoader getInstance() {
        return INSTANCE;
    }

    public void display(String path, int width, int height, ImageView view) {
        ImageLoader.getInstance().displayImage(path, width, height, view);
    }

    /**
     * Drops the pictures waiting to be shown.
     */
    public void cancelRequests() {
        ImageLoader.getInstance().cancelRequests();
    }
}
