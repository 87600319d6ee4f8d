/*
 * View side of the pre-live screen: loading toggles, error and dialog display, and receipt of a
 * ready live.
 */
package com.quavatro.cyvozo.prelive;

import com.quavatro.cyvozo.common.plugin.model.LiveModel;

public interface PreLiveViewContract {
    void showLoading();

    void hideLoading();

    void showError(int errorCode, String errorMsg);

    void onLiveReady(LiveModel liveModel, String from);

    void showDialog(String errMsg);
}
