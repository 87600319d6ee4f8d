package com.quavatro.cyvozo.mechanism.image;

/**
 * ImageLoader2 under the name some screens use.
 */
public class UrlImageLoader extends ImageLoader2 {
    protected UrlImageLoader() {
    }
}
