/*
 * Callback interfaces that the frame and verify presenters use to hand results back to their
 * views: loaded frames or banners, and the outcome of setting a frame or switching.
 */
package com.quavatro.cyvozo.business.user.portrait;

import com.quavatro.cyvozo.business.main.home.model.entity.HomeBannerItemModel;
import com.quavatro.cyvozo.common.plugin.model.UserModel;

import java.util.ArrayList;

public interface PortraitContract {

    interface FrameView {
        void onFrameSetResult(boolean isSuccess);
        void onFramesLoaded(ArrayList<UserModel.HeadFrameInfo> frameInfos);
    }

    interface VerifyView {
        void onBannersLoaded(ArrayList<HomeBannerItemModel> items);
        void onSwitchSucceeded();
    }
}
