/*
 * Uses one playing flag to end each play only once, whether the SpineView completes on its own or
 * the caller stops it. playAnimation sets the flag and reports the start, then hands the file to a
 * SpineView that is built on first use. stopAnimation and the view's completion both go through
 * finishPlay, which clears the flag. releaseAnimation drops the view and the listener, so the next
 * play builds a new SpineView.
 */
package com.cyvozo.gift.spine.spine;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.quavatro.cyvozo.logger.IKLog;

import org.cocos2dx.lib.SpineHeadEntity;

import java.util.List;

import de.greenrobot.event.EventBus;

/**
 * Hosts the cocos2d-x SpineView that draws Spine gifts. Every play ends once, through
 * finishPlay: the listener hears onAnimationEnd and a SpineFinishedEvent is posted, as
 * SVGAGiftView does for SVGA gifts.
 */
public class SpineContainerView extends FrameLayout implements SpineAnimationView.SpineAnimationViewCallback {

    private SpineView spineView;
    private SpineAnimationListener listener;
    /**
     * True from playAnimation until finishPlay or releaseAnimation; finishPlay returns early when
     * it is false, so a stop followed by the view's own onComplete reports the end once, not
     * twice.
     */
    private boolean playing = false;

    public SpineContainerView(Context context) {
        super(context);
    }

    public SpineContainerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setAnimationListener(SpineAnimationListener listener) {
        this.listener = listener;
    }

    /**
     * The SpineView is made on the first play, as high as the screen.
     */
    private SpineView getSpineView() {
        if (spineView == null) {
            spineView = new SpineView(getContext(), this, getResources().getDisplayMetrics().heightPixels);
            spineView.setCompleteListener(new SpineView.CompleteListener() {
                @Override
                public void onComplete(String filePath) {
                    IKLog.info("GiftMessage_SpineContainerView", "onComplete " + filePath);
                    finishPlay();
                }
            });
        }
        return spineView;
    }

    @Override
    public void playAnimation(String filePath, List<SpineHeadEntity> heads) {
        // Set before the view starts, so that finishPlay accepts the completion of this play.
        playing = true;
        if (listener != null) {
            listener.onAnimationStart();
        }
        getSpineView().playEvent(filePath, heads);
    }

    @Override
    public void stopAnimation() {
        // Stopping with nothing playing does nothing at all: no onAnimationEnd and no
        // SpineFinishedEvent.
        if (!playing) {
            return;
        }
        if (spineView != null) {
            spineView.stopWithDelay();
        }
        // The end is reported here rather than left to the complete listener; the flag cleared by
        // finishPlay makes a later onComplete for this play return early.
        finishPlay();
    }

    @Override
    public void pauseAnimation() {
        if (spineView != null) {
            spineView.pause();
        }
    }

    @Override
    public void resumeAnimation() {
        // Resumes only while a play is in progress, whereas pause has no such check.
        if (spineView != null && playing) {
            spineView.resume();
        }
    }

    @Override
    public void releaseAnimation() {
        if (spineView != null) {
            spineView.exitView();
            spineView = null;
        }
        // The flag is cleared without finishPlay, so releasing sends neither onAnimationEnd nor a
        // SpineFinishedEvent.
        playing = false;
        listener = null;
    }

    @Override
    public boolean isPlaying() {
        return playing;
    }

    private void finishPlay() {
        if (!playing) {
            return;
        }
        // Cleared before the listener is called, so a stopAnimation made from inside
        // onAnimationEnd returns early.
        playing = false;
        if (listener != null) {
            listener.onAnimationEnd();
        }
        EventBus.getDefault().post(new SpineFinishedEvent());
    }
}
