package com.quavatro.cyvozo.common.helper;

import android.webkit.WebView;

import com.quavatro.cyvozo.h5container.utils.WebviewSafeUtil;

/**
 * Makes an app WebView safe to load pages: the JavaScript objects that old WebViews expose by
 * themselves are removed.
 */
public class WebViewUtils {

    public static void setup(WebView webView) {
        WebviewSafeUtil.removeSystemJsInterface(webView);
    }
}
