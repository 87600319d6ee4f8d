package com.quavatro.cyvozo.common.audio;

import android.webkit.WebView;

/**
 * Lets a page play its sound without waiting for a tap.
 */
public class WebViewAudioHelper {

    public static void setup(WebView view) {
        if (view != null) {
            view.getSettings().setMediaPlaybackRequiresUserGesture(false);
        }
    }
}
