/*
 * Applies a PK start event to the window and stream receiver views, building on RoomPkPresenter.
 * handleStart stores both sides through handleEnd, re-shows the control window, records the round
 * in PkMedalCache, and points the receiver view at the entity's stream address.
 */
package com.quavatro.cyvozo.business.room.roompk.presenter;

import com.quavatro.cyvozo.business.room.roompk.contract.PkWindowContract;
import com.quavatro.cyvozo.business.room.roompk.entity.PKStartEntity;
import com.quavatro.cyvozo.business.room.roompk.manager.PkMedalCache;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;

public class PkStartPresenter extends RoomPkPresenter {

    public PkStartPresenter(LiveModel liveModel, boolean isHost) {
        super(liveModel, isHost);
    }

    @Override
    public void handleStart(PKStartEntity entity) {
        // A null entity is ignored entirely.
        if (entity != null) {
            // 数据缓存
            handleEnd(entity);
            // handleEnd has already run on the line above, which matters because isPking further
            // down reads the opponent that setPkUsers stored.
            PkWindowContract.PkWindowView winView = getControlView();
            if (winView != null) {
                // Hiding and then showing resets the window before it is updated.
                winView.hideWindow();
                winView.showWindow();
                PkMedalCache.getInstance().roundIndex = entity.areaid;
                // onWindowShown fires only when areaid equals 5. Other values only update
                // roundIndex and visibility.
                if (entity.areaid == 5) {
                    winView.onWindowShown();
                }
                winView.setWindowVisible(isPking());
            }
            PkWindowContract.PkReceiverPresenter  playView = getPlayView();
            PkWindowContract.PkReceiverView      receiverView;
            if (playView != null) {
                // The receiver is bound to this presenter and detached first. Then its receiver
                // view gets the stream address, a step skipped when that view is null.
                playView.setPresenter(this);
                playView.onReceiverDetach();
                receiverView = playView.getReceiverPresenter();
                if (receiverView != null){
                    receiverView.showReceiverMessage(entity.stream_addr);
                    receiverView.setReceiverVisible(true);
                }
            }
        }
    }

}
