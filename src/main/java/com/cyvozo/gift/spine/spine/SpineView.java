/*
 * Hosts a cocos2d-x view that plays spine animations inside a FrameLayout. Playback commands are
 * wrapped in Runnables for runOnGLThread, where they resume or pause the engine and post numbered
 * events to the SpineEventManager singleton. The engine callbacks animComplete and log hand their
 * work back through mViewGroup.post, so the CompleteListener and the logger run on that view's
 * thread.
 */
package com.cyvozo.gift.spine.spine;

import android.content.Context;
import android.widget.FrameLayout;

import com.quavatro.cyvozo.base.utils.log.Logger;

import java.util.List;

import org.cocos2dx.lib.Cocos2dxView;
import org.cocos2dx.lib.SpineEventManager;
import org.cocos2dx.lib.SpineHeadEntity;

public class SpineView extends Cocos2dxView {

    public interface CompleteListener {
        void onComplete(String filePath);
    }

    private CompleteListener completeListener;

    public SpineView(Context context, FrameLayout viewGroup, int contentHeight) {
        super(context, viewGroup, contentHeight);
    }

    /**
     * 改变SpineView高度
     */
    public void resizeHeight(int height) {
        changeHeight(height);
    }

    public void exitView() {
        doExitView();
    }

    public void playEvent(final String pathName, final List<SpineHeadEntity> entities) {
        // On the GL thread, resume runs first so the engine is running when event 1, carrying the
        // path and head entities, is posted.
        this.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                resume();
                SpineEventManager.ins().postEvent(1, pathName, entities);
            }
        });
    }

    public void stopWithDelay() {
        this.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                SpineEventManager.ins().postEvent(3);
            }
        });

        // The pause is posted through mViewGroup 200 ms later and then goes back to the GL thread,
        // which gives event 3 time to be handled before the engine pauses. With no mViewGroup,
        // this method does not pause the engine.
        if (mViewGroup != null) {
            mViewGroup.postDelayed(new Runnable() {
                @Override
                public void run() {
                    runOnGLThread(new Runnable() {
                        @Override
                        public void run() {
                            pause();
                        }
                    });
                }
            }, 200);
        }
    }

    @Override
    public void animComplete(final String filepathName) {
        // Pauses at once on the calling thread. The listener is read only when the posted Runnable
        // runs, and it is told of completion only if mViewGroup exists.
        pause();

        if (mViewGroup != null) {
            mViewGroup.post(new Runnable() {
                @Override
                public void run() {
                    if (completeListener != null) {
                        completeListener.onComplete(filepathName);
                    }
                }
            });
        }
    }

    @Override
    public void log(final String logString) {
        if (mViewGroup != null) {
            mViewGroup.post(new Runnable() {
                @Override
                public void run() {
                    Logger.debugRecord(true, "cocoslog from C++  %s", logString);
                }
            });
        }
    }

    public void setCompleteListener(CompleteListener completeListener) {
        this.completeListener = completeListener;
    }
}
