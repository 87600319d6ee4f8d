/*
 * Shows the free star gift view when a GiftFreeStarModel arrives over EventBus, inflating it from
 * an activity-level stub on the first event. Registration happens in onStart and ends in onStop.
 * Each event passes its gift id and count to the view, and the view's send callback forwards the
 * chosen gift to RoomManager.
 */
package com.quavatro.cyvozo.business.room.ui.fragment.controller;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewStub;

import com.cyvozo.gift.floating.freestar.GiftFreeStarModel;
import com.cyvozo.gift.floating.freestar.view.FreeStarGiftView;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.business.room.model.manager.RoomManager;
import com.quavatro.cyvozo.business.room.ui.fragment.RoomFragment;

import de.greenrobot.event.EventBus;

/**
 * 独立模块: 免费星星礼物面板
 * <p>
 * 自管 EventBus 订阅 (GiftFreeStarModel).
 * 延迟 inflate (starInflated).
 */
public class FreeStarPanel extends BaseRoomModule {

    private View starView;
    private boolean starInflated = false;
    private FreeStarGiftView freeStarGiftView;

    public FreeStarPanel(@NonNull RoomFragment fragment) {
        super(fragment);
    }

    // ---- EventBus 生命周期 ----

    @Override
    public void onStart() {
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    public void onEventMainThread(GiftFreeStarModel model) {
        handleFreeStar(getRoomActivity(), model);
    }

    // ---- handleFreeStar (内部方法, 延迟 inflate) ----

    private void handleFreeStar(Activity activity, GiftFreeStarModel model) {
        // The event is dropped if the room activity is unavailable or the model is null.
        if (model == null || activity == null) return;
        showFreeStarView(activity);
        if (freeStarGiftView != null) {
            freeStarGiftView.show(model.freeGiftId, model.giftCount);
        }
    }

    private void showFreeStarView(Activity activity) {
        // Visibility is set only at inflation. Later events skip this block and reuse the existing
        // view.
        if (!starInflated) {
            starInflated = true;
            inflateFreeStarView(activity);
            starView.setVisibility(View.VISIBLE);
        }
    }

    private void inflateFreeStarView(Activity activity) {
        // The stub is looked up among the activity's views, not under the module's root view.
        ViewStub stub = (ViewStub) activity.findViewById(R.id.free_star_gift_stub);
        View rootView = stub.inflate();
        starView = rootView;
        bindFreeStarView(rootView);
    }

    private void bindFreeStarView(View rootView) {
        freeStarGiftView = (FreeStarGiftView) rootView.findViewById(R.id.freestar_container);
        // Sending goes through RoomManager with the gift id and count the view reports.
        freeStarGiftView.setOnSendFreeGiftListener(
                (giftid, giftcount) -> RoomManager.ins().sendFreeStarGift(giftid, giftcount));
    }
}
