/*
 * Callbacks that a page host receives for loading state, title bar setup, progress, title, share
 * URL, close button and finishing.
 */
package com.quavatro.cyvozo.common.widget.webkit;

public interface WebViewUiCallback {
    void onStartLoading();

    void onHideLoading();

    void onInitTitlebar();

    void onLoadShareUrl(String curUrl);

    void onShowCloseBtn();

    void onFinish();

    void onProgressChanged(int progress);

    void onReceivedTitle(String title);

}
