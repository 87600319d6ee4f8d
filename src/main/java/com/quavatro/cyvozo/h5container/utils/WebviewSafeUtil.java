package com.quavatro.cyvozo.h5container.utils;

import android.webkit.WebView;

/**
 * Removes the JavaScript objects that old WebViews expose by themselves, through which a page
 * could reach Java.
 */
public class WebviewSafeUtil {

    public static void removeSystemJsInterface(WebView webView) {
        if (webView == null) {
            return;
        }
        webView.removeJavascriptInterface("searchBoxJavaBridge_");
        webView.removeJavascriptInterface("accessibility");
        webView.removeJavascriptInterface("accessibilityTraversal");
    }
}
