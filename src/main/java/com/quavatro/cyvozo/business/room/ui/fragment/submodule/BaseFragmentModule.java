/*
 * Base class for room-fragment submodules. It holds the RoomFragmentView and exposes a few of its
 * queries under module-facing names: for example, isPlayingAds returns the fragment's
 * isInteractive, isLiveStarted its isCommentEnabled, and getRoomType its getLiveId. All lifecycle
 * hooks are empty, so subclasses override only what they need. getActivity is final, so every
 * module reaches the activity through the fragment.
 */
package com.quavatro.cyvozo.business.room.ui.fragment.submodule;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.view.View;

import com.quavatro.cyvozo.business.room.ui.fragment.RoomFragmentView;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;

public abstract class BaseFragmentModule implements FragmentModule {
    @NonNull
    private final RoomFragmentView fragment;

    protected BaseFragmentModule(@NonNull RoomFragmentView fragment) {
        this.fragment = fragment;
    }

    protected View getRootView() {
        return fragment.getRootView();
    }

    protected boolean isLiveStarted() {
        return fragment.isCommentEnabled();
    }


    protected LiveModel getLiveModel() {
        return fragment.getLiveModel();
    }

    protected final Activity getActivity() {
        return fragment.getActivity2();
    }

    protected String getRoomType() {
        return fragment.getLiveId();
    }

    protected void updateTitle(String name) {
        fragment.showMessage(name);
    }

    protected boolean isPlayingAds() {
        return fragment.isInteractive();
    }

    @Override
    public void onViewCreated(View view) {

    }

    @Override
    public void onShow() {

    }

    @Override
    public void onDestroy() {

    }
}
