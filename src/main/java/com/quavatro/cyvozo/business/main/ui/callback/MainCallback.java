package com.quavatro.cyvozo.business.main.ui.callback;

/**
 * The main screen's callbacks: its presenter's view, and the main view being ready.
 */
public interface MainCallback extends MainPageView {
    void onMainViewReady();
}
