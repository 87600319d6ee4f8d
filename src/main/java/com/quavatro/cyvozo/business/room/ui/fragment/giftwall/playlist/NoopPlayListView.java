/*
 * Used in place of PlayListViewImpl when PlayListFactory.create finds RoomFlags.isNotHidden()
 * false. The play list methods and the start, stop, pause, resume and init-view callbacks do
 * nothing. Restore, bind, detach and destroy-view still pass this module to
 * ModuleLifecycleDispatch.
 */
package com.quavatro.cyvozo.business.room.ui.fragment.giftwall.playlist;

import android.os.Bundle;
import android.view.View;

import com.quavatro.cyvozo.business.room.ui.dialog.roomuserinfo.RoomUserInfoBaseDialog;
import com.quavatro.cyvozo.business.room.ui.fragment.controller.ModuleLifecycleDispatch;

/**
 * Package-private, so code outside this package reaches it only through PlayListFactory.create.
 */
class NoopPlayListView implements PlayListView {
    @Override
    public void updatePlayList() {
    }

    @Override
    public void setPrivateChatListener(RoomUserInfoBaseDialog.OnUserActionListener onUserActionListener) {
    }

    @Override
    public void hidePlayList() {
    }

    @Override
    public void resetPlayList() {
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onRestoreState(Bundle savedInstanceState) {
        ModuleLifecycleDispatch.dispatchRestore(this, savedInstanceState);
    }

    @Override
    public void onInitView(View rootView) {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onBindView(View view) {
        ModuleLifecycleDispatch.dispatchBind(this, view);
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
