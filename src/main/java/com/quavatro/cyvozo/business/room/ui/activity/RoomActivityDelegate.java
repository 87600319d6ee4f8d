/*
 * Gives a room module a handle on its RoomActivity. The accessors read and write the activity's
 * fields live, or go through its RecommendListDelegate module, so the delegate keeps no copy of
 * that state. Runnables queued with postWhenReady wait in a synchronized list and run only when
 * onDestroy is called. Every other lifecycle callback is handed to LifecycleDispatcher with this
 * delegate as the source.
 */
package com.quavatro.cyvozo.business.room.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.CallSuper;
import android.support.annotation.NonNull;
import android.view.MotionEvent;

import com.quavatro.cyvozo.business.room.ui.activity.module.ActivityLifecycleListener;
import com.quavatro.cyvozo.business.room.ui.activity.module.LifecycleDispatcher;
import com.quavatro.cyvozo.business.room.ui.activity.module.RecommendListDelegate;
import com.quavatro.cyvozo.business.room.ui.fragment.RoomFragmentView;
import com.quavatro.cyvozo.common.functional.IterableOps;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;

import java.util.ArrayList;
import java.util.List;

public class RoomActivityDelegate implements ActivityLifecycleListener {

    @NonNull protected final RoomActivity activity;

    /**
     * Guarded by this object's monitor. It is filled by postWhenReady and emptied only by
     * drainPendingTasks.
     */
    private final List<Runnable> pendingTasks = new ArrayList<>();

    public RoomActivityDelegate(@NonNull RoomActivity activity) {
        this.activity = activity;
    }

    @NonNull protected RoomActivity getActivity() { return activity; }

    protected RoomFragmentView getRoomFragment() { return activity.liveFragment; }

    protected LiveModel getLiveModel() { return activity.liveModel; }

    /**
     * Reads through the activity's RecommendListDelegate module on every call. The setter below
     * writes through the same module.
     */
    protected long getExpireTime() { return activity.getModule(RecommendListDelegate.class).getRefreshExpireTime(); }

    protected List<LiveModel> getLiveModelList() { return activity.liveList; }

    protected boolean isRoomFlagSet() { return activity.getModule(RecommendListDelegate.class).shouldRequest(); }

    protected String getRoomId() { return activity.recommendTabKey; }

    protected int getRoomIndex() { return activity.specSearchType; }

    protected String getTag() { return RoomActivity.specSearchKeyword; }

    protected IBinder getWindowToken() { return activity.rootViewGroup.getWindowToken(); }

    protected void setExpireTime(long expireTime) { activity.getModule(RecommendListDelegate.class).setExpireTime(expireTime); }

    protected Handler getHandler() { return activity.uiHandler; }

    protected boolean isChannelRoom() { return activity.fromChannel; }

    protected void setChannelRoom(boolean isChannelRoom) { activity.fromChannel = isChannelRoom; }

    /**
     * The task is not run here. Queued tasks run once, in the order they were added, when
     * onDestroy drains the list.
     */
    protected synchronized void postWhenReady(Runnable task) {
        pendingTasks.add(task);
    }

    private synchronized List<Runnable> drainPendingTasks() {
        // Copies and then clears the list under the lock, so the tasks run outside it. A task
        // posted while the batch runs lands in the emptied list, not in this batch.
        ArrayList<Runnable> clone = new ArrayList<>(pendingTasks);
        pendingTasks.clear();
        return clone;
    }

    /**
     * Subclasses that override this must call super, or queued tasks never run.
     */
    @CallSuper
    @Override
    public void onDestroy() {
        IterableOps.forEach(drainPendingTasks(), Runnable::run);
    }

    @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Each callback from here down only forwards to LifecycleDispatcher with this delegate.
        // Only onDestroy does work of its own.
        LifecycleDispatcher.dispatchActivityResult(this, requestCode, resultCode, data);
    }

    @Override public void onNewIntent(Intent intent) {
        LifecycleDispatcher.dispatchNewIntent(this, intent);
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        LifecycleDispatcher.dispatchCreate(this, savedInstanceState);
    }

    @Override public void onTouchEvent(MotionEvent event) {
        LifecycleDispatcher.dispatchTouchEvent(this, event);
    }

    @Override public void onResume() {
        LifecycleDispatcher.dispatchStart(this);
    }

    @Override public void onPause() {
        LifecycleDispatcher.dispatchResume(this);
    }

    @Override public void onStop() {
        LifecycleDispatcher.dispatchPause(this);
    }

    @Override public void onRestart() {
        LifecycleDispatcher.dispatchStop(this);
    }
}
