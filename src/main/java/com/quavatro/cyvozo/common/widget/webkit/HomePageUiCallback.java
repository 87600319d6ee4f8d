/*
 * Extends the web view UI callbacks with a signal for whether returning home is needed.
 */
package com.quavatro.cyvozo.common.widget.webkit;

public interface HomePageUiCallback extends WebViewUiCallback{

    void onNeedBackHomePage(boolean isNeed);
}
