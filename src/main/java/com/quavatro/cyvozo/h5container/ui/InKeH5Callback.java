package com.quavatro.cyvozo.h5container.ui;

/**
 * What the host of an H5 page hears about it while it loads.
 */
public interface InKeH5Callback {

    void onPageFinished();

    void onTitleChange(String title);

    void onStartLoading();

    void onHideLoading();

    void onFinish();

    void onInitTitlebar();

    void onProgressChanged(int progress);

    void onShowCloseBtn();
}
