package com.quavatro.cyvozo.mechanism.image;

/**
 * ImageLoader2 under the name some screens use.
 */
public class SizedImageLoader extends ImageLoader2 {
    protected SizedImageLoader() {
    }
}
