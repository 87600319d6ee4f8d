/*
 * Relays a WebView's load progress and page title to an InKeH5Callback, and tells the callback to
 * hide its loading indicator once progress reaches 100.
 */
package com.quavatro.cyvozo.h5container.impl;

import android.content.Context;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.quavatro.cyvozo.h5container.ui.InKeH5Callback;

import java.lang.ref.WeakReference;

/**
 * Passes an H5 page's progress and title to its host.
 */
public class InKeH5ChromeClient extends WebChromeClient {

    private final WeakReference<Context> contextRef;

    private final InKeH5Callback callback;

    public InKeH5ChromeClient(Context context, InKeH5Callback callback) {
        this.contextRef = new WeakReference<>(context);
        this.callback = callback;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
        if (callback != null) {
            callback.onProgressChanged(newProgress);
            // WebView reports progress from 0 to 100, so at 100 the page counts as loaded and
            // onHideLoading fires here as well as from WVJBWebViewClient.onPageFinished.
            if (newProgress >= 100) {
                callback.onHideLoading();
            }
        }
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        super.onReceivedTitle(view, title);
        if (callback != null) {
            callback.onTitleChange(title);
        }
    }
}
