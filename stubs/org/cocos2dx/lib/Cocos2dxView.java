package org.cocos2dx.lib;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * Stand-in for the cocos2d-x engine's view (Spine animations are drawn by the native engine,
 * which no registry serves). It draws nothing: work "on the GL thread" runs at once, and an
 * animation the engine is asked to play completes at once, so the project's own code moves on.
 */
public abstract class Cocos2dxView {
    protected FrameLayout mViewGroup;
    protected final Context mContext;
    private int contentHeight;
    private boolean paused;

    public Cocos2dxView(Context context, FrameLayout viewGroup, int contentHeight) {
        this.mContext = context;
        this.mViewGroup = viewGroup;
        this.contentHeight = contentHeight;
        SpineEventManager.ins().attach(this);
    }

    public void runOnGLThread(Runnable runnable) {
        runnable.run();
    }

    public void changeHeight(int height) {
        this.contentHeight = height;
    }

    public int getContentHeight() {
        return contentHeight;
    }

    public void doExitView() {
        SpineEventManager.ins().detach(this);
        mViewGroup = null;
    }

    public void resume() {
        paused = false;
    }

    public void pause() {
        paused = true;
    }

    public boolean isPaused() {
        return paused;
    }

    /** The engine finished an animation. */
    public abstract void animComplete(String filepathName);

    /** A log line from the engine. */
    public abstract void log(String logString);
}
