/*
 * View side of the pre-live flow: loading indicator, toast and error display, showing a loaded
 * room with its origin, and the context that PreLivePresenter uses for its dialogs.
 */
package com.quavatro.cyvozo.prelive;

import android.content.Context;

import com.quavatro.cyvozo.common.plugin.model.FromEntity;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;

public interface PreLiveView {
    void showLoading();

    void hideLoading();

    void showToast(String toast);

    void showError(int errCode, String msg);

    void showLive(LiveModel liveModel, FromEntity fromEntity);

    Context getContext();
}
