/*
 * Handles the start of a PK round for the window and the stream receiver. It runs the parent's
 * handleEnd with the start entity, re-shows the window and records the round's areaid in
 * PkMedalCache. When the entity carries a stream address, it points the receiver at that address
 * and starts playback. onResume only fetches the control view and discards it.
 */
package com.quavatro.cyvozo.business.room.roompk.presenter;

import android.text.TextUtils;

import com.quavatro.cyvozo.business.room.roompk.contract.PkWindowContract;
import com.quavatro.cyvozo.business.room.roompk.entity.PKStartEntity;
import com.quavatro.cyvozo.business.room.roompk.manager.PkMedalCache;
import com.quavatro.cyvozo.business.room.util.LiveModelChecks;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;

public class PkStartPresenter2 extends RoomPkPresenter {

    public PkStartPresenter2(LiveModel liveModel, boolean isHost) {
        super(liveModel, isHost);
    }

    @Override
    public void handleStart(PKStartEntity pkStartEntity) {

        if (pkStartEntity == null) {
            return;
        }
        // A null entity returns before any work, so the parent's handleEnd and the window calls
        // below always get a real entity.
        super.handleEnd(pkStartEntity);
        PkWindowContract.PkWindowView windowView = this.getControlView();
        if (windowView != null) {
            // Hiding then showing the window resets it for the new round. areaid 5 also calls
            // onWindowShown.
            windowView.hideWindow();
            windowView.showWindow();
            PkMedalCache.getInstance().roundIndex = pkStartEntity.areaid;
            if (pkStartEntity.areaid == 5) {
                windowView.onWindowShown();
            }

            // Visibility and the enabled state follow isFlag only in a multi room with a stream
            // address. Otherwise they are not changed here.
            if (!TextUtils.isEmpty(pkStartEntity.mul_addr) && LiveModelChecks.isMulti(this.getLiveModel())) {
                windowView.setWindowVisible(this.isFlag());
                windowView.setWindowEnabled(this.isFlag());
            }
        }
        if (!TextUtils.isEmpty(pkStartEntity.mul_addr)) {
            PkWindowContract.PkReceiverPresenter windowPlayView = this.getPlayView();
            if (windowPlayView != null) {
                windowPlayView.setPresenter(this);
                // The presenter is attached and the old receiver detached before the new address
                // is given. The URL is stored before setReceiverVisible(true), which in
                // PkPlayPresenter needs a non-empty URL and restarts a playing stream.
                windowPlayView.onReceiverDetach();
                PkWindowContract.PkReceiverView playView = windowPlayView.getReceiverPresenter();
                if (playView != null) {
                    playView.showReceiverMessage(pkStartEntity.mul_addr);
                    playView.setReceiverVisible(true);
                }
            }
        }

    }

    @Override
    public void onResume() {
        this.getControlView();
    }
}
