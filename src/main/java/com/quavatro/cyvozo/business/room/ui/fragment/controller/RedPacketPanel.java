/*
 * Opens a web red-packet dialog for each RedPacketRequest received between onStart and onStop. An
 * event is dropped when its extra string parses to a version code at or below the app's, or when
 * the dialog is already showing. The dialog loads the event's tid as its URL and appears either at
 * once or after a random delay below agree.
 */
package com.quavatro.cyvozo.business.room.ui.fragment.controller;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.cyvozo.gift.floating.packet.model.RedPacketRequest;
import com.quavatro.cyvozo.business.room.ui.dialog.CommonRedPacketDialog;
import com.quavatro.cyvozo.business.room.ui.fragment.RoomFragment;
import com.quavatro.cyvozo.business.room.ui.fragment.giftwall.util.LifecycleHandler;
import com.quavatro.cyvozo.common.helper.VersionUtils;
import com.quavatro.cyvozo.mechanism.servicecenter.webservice.WebKitParam;

import de.greenrobot.event.EventBus;

import java.util.Random;

/**
 * 独立模块: 普通红包面板
 * <p>
 * 自管 EventBus 订阅 (RedPacketRequest).
 */
public class RedPacketPanel extends BaseRoomModule {

    private CommonRedPacketDialog redPacketDialog;

    public RedPacketPanel(@NonNull RoomFragment fragment) {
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

    public void onEventMainThread(RedPacketRequest event) {
        // Example: with an app version code of 500, an extra that parses to 480 or 500 drops the
        // event, and one that parses to 510 lets it through. An empty extra never drops it.
        boolean lessNow = isExpired(event.extra);
        if (lessNow) return;

        if (redPacketDialog == null) {
            redPacketDialog = new CommonRedPacketDialog(getRoomActivity());
        }
        if (redPacketDialog.isShowing()) return;

        redPacketDialog.loadWebParam(new WebKitParam(event.tid));

        if (event.agree == 0) {
            redPacketDialog.show();
        } else {
            // nextInt(agree) picks a value from 0 to agree - 1, so an agree of 3000 gives a delay
            // of at most 2999.
            int ret = new Random().nextInt(event.agree);
            // When the delayed show fires, it checks the dialog field again. The handler is
            // constructed with this module.
            new LifecycleHandler(this).postDelayed(() -> {
                if (redPacketDialog != null) {
                    redPacketDialog.show();
                }
            }, ret);
        }
    }

    private boolean isExpired(String str) {
        boolean less = false;
        try {
            // A parse failure is caught and logged, and the event is then handled as if the extra
            // were empty.
            if (!TextUtils.isEmpty(str)
                    && VersionUtils.getAppVersionCode() >= VersionUtils.parseVersionCode(str)) {
                less = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return less;
    }
}
