package com.quavatro.cyvozo.mechanism.image;

/**
 * ImageLoader2 under the name some screens use.
 */
public class ImageHelper extends ImageLoader2 {
    protected ImageHelper() {
    }
}
