/*
 * Defines the contract between a spine gift presenter and its view: each setter, bindView and
 * startPlay return the presenter, so setup and start can be chained in one call, while stopPlay,
 * release and reset return nothing.
 */
package com.cyvozo.gift.spine.spine;

import com.cyvozo.gift.base.PresenterAware;
import com.cyvozo.gift.base.PresenterLifecycle;
import com.cyvozo.gift.spine.SpineGiftEvent;
import com.quavatro.meelivevideo.VideoManager;

public interface SpineContract {

    interface SpinePresenter extends PresenterAware<SpineContractView> {
        SpinePresenter setSpineScale(float ratio);
        SpinePresenter setLoopCount(int count);
        SpinePresenter setSpineView(SpineGiftEvent spineGiftEvent);
        SpinePresenter setSpineListener(SpineAnimationCallback listener);
        SpinePresenter setVideoManager(VideoManager videoManager);
        SpinePresenter setAutoPlay(boolean autoPlay);
        SpinePresenter bindView();
        SpinePresenter startPlay();
        void stopPlay();
        void release();
        void reset();
        boolean getSpinePlayState();
    }

    interface SpineContractView extends PresenterLifecycle {
    }
}
