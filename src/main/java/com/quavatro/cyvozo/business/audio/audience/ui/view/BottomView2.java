/*
 * Contract each bottom panel meets so its host can pass the live model and callback, signal
 * attachment and slide it in.
 */
package com.quavatro.cyvozo.business.audio.audience.ui.view;

import com.quavatro.cyvozo.common.plugin.model.LiveModel;

public interface BottomView2 {
    void setLiveModel(LiveModel liveModel);

    void setCallBack(BottomViewCallback callback);

    void onAttached();

    void slideIn();
}
