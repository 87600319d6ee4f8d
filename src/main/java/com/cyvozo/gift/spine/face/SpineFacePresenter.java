/*
 * Forwards gift playback commands to the FaceView attached in the constructor: startPlay shows a
 * gift, resume plays, releaseView stops. Every call is skipped when getView() returns null.
 */
package com.cyvozo.gift.spine.face;

import android.view.View;

import com.cyvozo.gift.base.BasePresenter;
import com.cyvozo.gift.spine.spine.SpineAnimationCallback;

public class SpineFacePresenter extends BasePresenter<FaceContract.FaceView> {
    public SpineFacePresenter(FaceContract.FaceView faceView) {
        attachView(faceView);
    }

    public void releaseView() {
        if (getView() != null) {
            getView().stopAnimation();
        }
    }

    @Override
    public void resume() {
        if (getView() != null) {
            getView().playAnimation();
        }
    }

    /**
     * Stop and pause leave the view untouched; only releaseView halts the animation.
     */
    @Override
    public void stop() {

    }

    @Override
    public void pause() {

    }

    public void startPlay(FaceGiftModel model) {
        if (getView() != null) {
            getView().showGift(model);
        }
    }

    public void setListener(SpineAnimationCallback listener) {
        if (getView() != null) {
            getView().setListener(listener);
        }
    }

    /**
     * Landscape hides the face view: true maps to View.INVISIBLE and false to View.VISIBLE, passed
     * through setOrientation.
     */
    public void setLandscape(boolean isLand) {
        if (getView() != null) {
            if (isLand) {
                getView().setOrientation(View.INVISIBLE);
            } else {
                getView().setOrientation(View.VISIBLE);
            }
        }
    }
}
