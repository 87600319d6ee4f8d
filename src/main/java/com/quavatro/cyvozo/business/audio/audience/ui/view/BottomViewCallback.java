/*
 * Single hook a bottom panel uses to report an action to its host.
 */
package com.quavatro.cyvozo.business.audio.audience.ui.view;

/**
 * BottomView中的数据回调接口
 */
public interface BottomViewCallback {
    void onViewAction();
}
