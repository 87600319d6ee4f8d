/*
 * Watches frame rendering through a Choreographer frame callback, limited to the activities named
 * in the config. startMonitor builds the BlockFrameCallback, shares it with an activity lifecycle
 * callback when the context is an Application, and posts it. pauseMonitor and reStartMonitor
 * remove and re-post it, and stopMonitor tears it down. The flags isWorking and hasPaused track
 * these states, so repeated pause or restart calls do nothing.
 */
package com.quavatro.cyvozo.monitor.impl;

import android.annotation.TargetApi;
import android.app.Application;
import android.content.Context;
import android.view.Choreographer;

import com.quavatro.cyvozo.monitor.MonitorFactory;
import com.quavatro.cyvozo.monitor.api.BlockMonitor;
import com.quavatro.cyvozo.monitor.biz.block.ActivityChoreographCallback;
import com.quavatro.cyvozo.monitor.biz.block.BlockFrameCallback;
import com.quavatro.cyvozo.monitor.model.block.BlockConfig;
import com.quavatro.cyvozo.monitor.utils.MonitorLogger;

/**
 * Block startMonitor层实现
 */
@TargetApi(16)
public class BlockMonitorImpl implements BlockMonitor {

    /**
     * Kept only when it is an Application, so stopMonitor can unregister the lifecycle callback
     * from the same object.
     */
    private Context mContext;
    private BlockFrameCallback blockFrameCallback;
    private ActivityChoreographCallback activityChoreographCallback;
    private boolean isWorking;
    private boolean hasPaused;

    @Override
    public void stopMonitor() {
        MonitorLogger.d("stop block monitor");

        // mContext is reset only when a lifecycle callback existed, and the
        // activityChoreographCallback field itself is kept.
        if(mContext instanceof Application) {
            if(activityChoreographCallback != null) {
                ((Application) mContext).unregisterActivityLifecycleCallbacks(activityChoreographCallback);
                mContext = null;
            }
        }
        if(blockFrameCallback != null) {
            blockFrameCallback.removeFrameCallbackNotNotify();
        }
        // From here on, pauseMonitor and reStartMonitor only flip hasPaused, since
        // blockFrameCallback is null. hasPaused is not reset by stop.
        blockFrameCallback = null;
        isWorking = false;
    }

    @Override
    public void startMonitor(BlockConfig config,BlockMonitor.OnePageListener listener) {
        Context context = MonitorFactory.getMonitorContext().getContext();
        // Returns with no change of state when there is nothing to watch: no context, config or
        // listener, or an empty activity list.
        if(context == null || config == null || listener == null || config.activities == null || config.activities.size() <= 0) {
            return;
        }
        MonitorLogger.d("start block monitor");

        //通过Choreographer.FrameCallback监测每一帧
        blockFrameCallback = new BlockFrameCallback((int) config.period,listener);

        //注册activity页面的生命周期轮询器
        if(context instanceof Application) {
            mContext = context;
            // The lifecycle callback gets the same BlockFrameCallback instance, so both act on one
            // frame watcher.
            activityChoreographCallback = new ActivityChoreographCallback(config, blockFrameCallback);
            ((Application) context).registerActivityLifecycleCallbacks(activityChoreographCallback);
        }

        //启动页面渲染轮询器
        blockFrameCallback.postFrameCallback();
        // Choreographer.getInstance works only on a thread with a Looper, so startMonitor must be
        // called on such a thread.
        Choreographer.getInstance().postFrameCallback(blockFrameCallback);
        isWorking = true;
        // A fresh start clears any earlier pause, so a following reStartMonitor does nothing until
        // pauseMonitor is called.
        hasPaused = false;
    }

    @Override
    public void reStartMonitor(){
        if(hasPaused){
            MonitorLogger.d("restart block monitor");

            if(blockFrameCallback != null){
                blockFrameCallback.postFrameCallback();
            }
            hasPaused = false;
        }
    }

    @Override
    public void pauseMonitor(){
        if(!hasPaused){
            MonitorLogger.d("pause block monitor");

            if(blockFrameCallback != null){
                blockFrameCallback.removeFrameCallback();
            }
            hasPaused = true;
        }
    }

    @Override
    public boolean isMonitorWorking(){
        return isWorking;
    }
}
