/*
 * Declares the face-gift view contract: each FaceView call, from setup through play and stop,
 * returns the view for chaining, and FaceView is tied to a BaseFaceView lifecycle.
 */
package com.cyvozo.gift.spine.face;

import com.cyvozo.gift.base.PresenterAware;
import com.cyvozo.gift.base.PresenterLifecycle;
import com.cyvozo.gift.spine.spine.SpineAnimationCallback;

public interface FaceContract {

    interface BaseFaceView extends PresenterLifecycle {

    }

    interface FaceView extends PresenterAware<BaseFaceView> {
        /**
         * SpineFacePresenter passes View.INVISIBLE for landscape and View.VISIBLE otherwise, so
         * this int acts as a visibility flag.
         */
        FaceView setOrientation(int orientation);

        FaceView showGift(FaceGiftModel giftModel);

        FaceView setListener(SpineAnimationCallback listener);

        FaceView playAnimation();

        FaceView stopAnimation();
    }
}
