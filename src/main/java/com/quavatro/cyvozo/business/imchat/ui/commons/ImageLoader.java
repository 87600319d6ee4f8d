package com.quavatro.cyvozo.business.imchat.ui.commons;

import android.widget.ImageView;

/**
 * Loads a chat picture: the local file while it is this device's own and still there, else the
 * url; width and height are the picture's, max limits the shown size.
 */
public interface ImageLoader {
    void loadImage(ImageView view, String msgId, long seqId, String localUrl, String url, int width, int height, int max);
}
