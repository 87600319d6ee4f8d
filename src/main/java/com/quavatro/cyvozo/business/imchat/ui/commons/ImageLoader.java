package com.quavatro.cyvozo.business.imchat.ui.commons;

import android.widget.ImageView;

/**
 * Implementations get the target size and corner radius along with the default and error URLs.
 */
public interface ImageLoader {
    void display(ImageView view, String url, String defaultUrl, String errorUrl, int width, int height, int radius);
}
