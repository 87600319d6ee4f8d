/*
 * Base for room sub-modules that each belong to one RoomFragment. It forwards model, root view,
 * activity, ID and message lookups to that fragment and gives empty defaults for most
 * IRoomSubModule lifecycle calls. It keeps a queue of deferred actions: addPendingAction appends
 * one, and runQueuedActions runs them in insertion order, then clears the queue. onStop triggers
 * that run, so a subclass overriding onStop must call super or its queued actions stay pending.
 */
package com.quavatro.cyvozo.business.room.ui.fragment.controller;

import android.os.Bundle;
import android.support.annotation.CallSuper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.quavatro.cyvozo.business.room.ui.activity.RoomActivity;
import com.quavatro.cyvozo.business.room.ui.fragment.RoomFragment;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseRoomModule implements IRoomSubModule {
    @NonNull
    protected final RoomFragment fragment;
    /**
     * Guarded by its own monitor in both addPendingAction and runQueuedActions, so actions may be
     * queued from any thread.
     */
    private final List<Runnable> pendingTasks = new ArrayList<>();

    protected BaseRoomModule(@NonNull RoomFragment fragment) {
        this.fragment = fragment;
    }

    protected LiveModel getLiveModel() {
        return fragment.getLiveModel();
    }

    protected View getRootView() {
        return fragment.getRootView();
    }

    @NonNull
    protected RoomFragment getFragment() {
        return fragment;
    }

    /**
     * Assumes the fragment's activity is a RoomActivity; any other non-null activity makes this
     * cast throw ClassCastException.
     */
    protected RoomActivity getRoomActivity() {
        return (RoomActivity) fragment.getActivity2();
    }

    /**
     * Returns the live ID, the same value as getLiveId.
     */
    protected String getRoomName() {
        return fragment.getLiveId();
    }

    public void addPendingAction(Runnable action) {
        synchronized (pendingTasks) {
            pendingTasks.add(action);
        }
    }

    protected boolean isLandscape() {
        // Reads the fragment's pkActive field directly rather than the device orientation.
        return fragment.pkActive;
    }

    protected boolean isLiveBroadcasting() {
        // Reports the fragment's comment-enabled state.
        return fragment.isCommentEnabled();
    }

    protected String getLiveId() {
        return fragment.getLiveId();
    }

    protected void showMessage(String content) {
        fragment.showMessage(content);
    }

    protected boolean isInteractive() {
        return fragment.isInteractive();
    }

    @Override
    public void onStart() {

    }

    @Override
    @CallSuper
    public void onStop() {
        runQueuedActions();
    }

    public void runQueuedActions() {
        synchronized (pendingTasks) {
            // An action must not queue another action on this module: it would re-enter the lock
            // and change the list while it is being iterated, which makes ArrayList's iterator
            // throw.
            for (Runnable e : pendingTasks) {
                e.run();
            }
            // Runs only after every action has finished; if one throws, the list is not cleared
            // and all actions stay queued, including those that already ran.
            pendingTasks.clear();
        }
    }

    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onInitView(View root_view) {
    }

    @Override
    public void onRestoreState(@Nullable Bundle savedState) {
    }

    @Override
    public void onBindView(View root_view) {
        // Each ModuleLifecycleDispatch method has an empty body, so this call and the two below
        // have no effect.
        ModuleLifecycleDispatch.dispatchBind(this, root_view);
    }

    @Override
    public void onDetach() {
        ModuleLifecycleDispatch.dispatchInit(this);
    }

    @Override
    public void onDestroyView() {
        ModuleLifecycleDispatch.dispatchDestroy(this);
    }
}
