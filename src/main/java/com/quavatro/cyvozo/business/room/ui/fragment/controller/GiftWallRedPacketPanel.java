/*
 * Opens a web dialog for each GiftDisplay event received between onStart and onStop, unless the
 * dialog is already on screen. The dialog is created on first use and reused after that.
 */
package com.quavatro.cyvozo.business.room.ui.fragment.controller;

import android.support.annotation.NonNull;

import com.cyvozo.gift.giftwall.delegate.model.GiftDisplay;
import com.quavatro.cyvozo.business.room.ui.dialog.GiftWallRedPacketDialog;
import com.quavatro.cyvozo.business.room.ui.fragment.RoomFragment;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;
import com.quavatro.cyvozo.mechanism.servicecenter.webservice.WebKitParam;

import de.greenrobot.event.EventBus;

/**
 * 独立模块: 礼物墙红包面板
 * <p>
 * 自管 EventBus 订阅 (GiftDisplay).
 */
public class GiftWallRedPacketPanel extends BaseRoomModule {

    private GiftWallRedPacketDialog redPacketDialog;

    public GiftWallRedPacketPanel(@NonNull RoomFragment fragment) {
        super(fragment);
    }

    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    public void onEventMainThread(GiftDisplay event) {
        if (redPacketDialog == null) {
            redPacketDialog = new GiftWallRedPacketDialog(getRoomActivity());
        }
        // An event that arrives while the dialog is showing is dropped, not queued.
        if (redPacketDialog.isShowing()) return;

        LiveModel mLiveModel = getLiveModel();
        // The live id and the creator id are appended as query parameters. Example: an h5Url of /p
        // with live 12 and creator 34 gives /p?liveid=12&publisher=34.
        String url = event.h5Url + "?liveid=" + mLiveModel.id + "&publisher=" + mLiveModel.creator.id;
        redPacketDialog.loadWebParam(new WebKitParam(url));
        redPacketDialog.show();
    }
}
