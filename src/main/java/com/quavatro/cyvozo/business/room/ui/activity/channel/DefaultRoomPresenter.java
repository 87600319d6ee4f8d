package com.quavatro.cyvozo.business.room.ui.activity.channel;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.MotionEvent;

import com.quavatro.cyvozo.business.room.ui.activity.RoomActivity;
import com.quavatro.cyvozo.business.room.ui.activity.module.LifecycleDispatcher;
import com.quavatro.cyvozo.business.room.ui.view.ChannelPopupWindow;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;

// DefaultRoomPresenter: keeps the tab key from the launch intent and forwards lifecycle events
public class DefaultRoomPresenter implements RoomPresenter {

    /**
     * Held for the presenter's lifetime; onCreate reads the launch intent from it.
     */
    @NonNull
    private final RoomActivity roomActivity;
    /**
     * Set only in onCreate, from the "tab_key" string inside the "bundle_extra" bundle. It stays
     * null when the intent, the bundle or the key is absent, and setTabKey never changes it.
     */
    private String tabKey;

    /**
     * Constructs a DefaultRoomPresenter instance.
     * 构造函数
     *
     * @param roomActivity RoomActivity instance
     */
    public DefaultRoomPresenter(@NonNull RoomActivity roomActivity) {
        this.roomActivity = roomActivity;
    }

    /**
     * Called on activity created.
     * Reads the tab key from the intent's bundle extra.
     *
     * @param savedInstanceState saved state bundle
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // A missing intent or a missing bundle leaves tabKey untouched rather than failing.
        Intent intent = roomActivity.getIntent();
        if (intent != null) {
            Bundle bundle = intent.getBundleExtra("bundle_extra");
            if (bundle != null) {
                tabKey = bundle.getString("tab_key");
            }
        }
    }

    /**
     * Returns null until onCreate has found a tab key.
     */
    @Override
    public String getTabKey() {
        return tabKey;
    }

    /**
     * Initializes UI views.
     */
    @Override
    public void initViews() {
        // no implementation
    }

    /**
     * Shows the channel popup.
     */
    @Override
    public void showChannelPopup() {
        // no implementation
    }

    /**
     * Handles live model changes.
     *
     * @param liveModel the current live model
     */
    @Override
    public void onLiveModelChanged(LiveModel liveModel) {
        // no implementation
    }

    /**
     * Dismisses the channel popup.
     */
    @Override
    public void dismissChannelPopup() {
        // no implementation
    }

    /**
     * Called after the room is loaded.
     */
    @Override
    public void onRoomLoaded() {
        // no implementation
    }

    /**
     * Sets the tab key; no effect in default presenter.
     *
     * @param tabKey new tab key
     */
    @Override
    public void setTabKey(String tabKey) {
        // no implementation
    }

    /**
     * Returns the ChannelPopupWindow instance.
     * 返回空
     *
     * @return null
     */
    @Override
    public ChannelPopupWindow getChannelPopupWindow() {
        // This presenter never creates a popup, so callers must handle a null window.
        return null;
    }

    /**
     * Releases resources.
     * 释放资源
     */
    @Override
    public void releaseResources() {
        // no implementation
    }

    /**
     * Dispatches activity result.
     *
     * @param requestCode request code
     * @param resultCode result code
     * @param data data intent
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The lifecycle callbacks below are each passed to LifecycleDispatcher with this presenter
        // as the first argument.
        LifecycleDispatcher.dispatchActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    public void onNewIntent(Intent intent) {
        LifecycleDispatcher.dispatchNewIntent(this, intent);
    }

    @Override
    public void onTouchEvent(MotionEvent ev) {
        LifecycleDispatcher.dispatchTouchEvent(this, ev);
    }

    /**
     * Called on activity destroyed.
     */
    @Override
    public void onDestroy() {
        LifecycleDispatcher.dispatchDestroy(this);
    }

    @Override
    public void onResume() {
        LifecycleDispatcher.dispatchStart(this);
    }

    @Override
    public void onPause() {
        LifecycleDispatcher.dispatchResume(this);
    }

    @Override
    public void onStop() {
        LifecycleDispatcher.dispatchPause(this);
    }

    @Override
    public void onRestart() {
        LifecycleDispatcher.dispatchStop(this);
    }

}
