package com.quavatro.cyvozo.business.main.ui.callback;

/**
 * What MainPagePresenter asks of the main screen.
 */
public interface MainPageView {
    void dismissPopups();

    void showExitTip();
}
