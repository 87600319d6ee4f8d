/*
 * Shows pushed private messages as a popup under the room's content view. It hides the popup after
 * 4 seconds, or earlier when a RoomMessageEvent or BottomRefreshEvent arrives. register must be
 * called before any pushes are received. destroy unregisters, cancels every timer, closes the
 * popup and drops the fragment and popup references. The popup is created on first use and reused,
 * so later messages only rebind its content.
 */
package com.quavatro.cyvozo.room.msg.presenter;

import com.cyvozo.gift.giftwall.event.BottomRefreshEvent;
import com.quavatro.cyvozo.business.push.passthrough.PushModel;
import com.quavatro.cyvozo.mechanism.track.Trackers;
import com.quavatro.cyvozo.mechanism.track.codegen.TrackRoomMsgShow;
import com.quavatro.cyvozo.room.msg.presenter.contract.RoomFragment;
import com.quavatro.cyvozo.room.msg.model.IMRoomPopMsg;
import com.quavatro.cyvozo.room.msg.ui.event.RoomMessageEvent;
import com.quavatro.cyvozo.room.msg.ui.view.RoomMsgPopView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

import com.quavatro.cyvozo.base.utils.collect.CollectionUtils;

/**
 * 收到push 弹出私聊feed
 */

public class RoomMsgPresenter {

    /**
     * Holds the latest auto-dismiss timer. It is also kept in subscriptions so destroy can cancel
     * it.
     */
    Subscription dismissTimer;

    RoomMsgPopView popView;
    RoomFragment roomFragment;
    /**
     * Gains one entry per shown popup and is emptied only in destroy.
     */
    private List<Subscription> subscriptions;

    public RoomMsgPresenter(RoomFragment roomFragment) {
        this.roomFragment = roomFragment;
        subscriptions = new ArrayList<>();
    }

    public static void reset() {

    }

    public void register() {
        // The isRegistered check prevents registering the same instance twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    public void destroy() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        // With the fragment cleared, showPop ignores any event still in flight.
        roomFragment = null;

        if (!CollectionUtils.isEmpty(subscriptions)) {
            for (Subscription subscription:subscriptions) {
                subscription.unsubscribe();
            }
            subscriptions.clear();
        }

        // Closes an open window before its reference is dropped.
        dismissPop();
        popView = null;
    }

    /**
     * Every posted PushModel arrives here on the main thread, and buildRoomPopMsg filters out the
     * ones not to show.
     */
    public void onEventMainThread(PushModel event) {
        IMRoomPopMsg imRoomPopMsg = IMRoomPopMsg.buildRoomPopMsg(event);

        showPop(imRoomPopMsg);
    }

    private void showPop(IMRoomPopMsg imRoomPopMsg) {
        // Shows only when there is a message and a live, unfinished activity with a content view
        // to anchor to, and when the fragment allows messages.
        if (imRoomPopMsg != null && roomFragment != null
                && roomFragment.getActivity() != null
                && roomFragment.getContentView() != null
                && !roomFragment.getActivity().isFinishing()
                && roomFragment.canShowMsg()) {

            if (popView == null) {
                popView = new RoomMsgPopView(roomFragment.getActivity());
            }
            popView.setMsg(imRoomPopMsg);
            popView.showBelow(roomFragment.getContentView());

            // Each shown message restarts the countdown.
            scheduleAutoDismiss();

            trackShow(roomFragment.getLiveId(), roomFragment.getShowId());
        }
    }

    public void onEventMainThread(RoomMessageEvent event) {
        dismissPop();
    }

    public void dismissPop() {
        if (popView != null) {
            popView.dismiss();
        }
    }

    private void scheduleAutoDismiss() {
        // Cancelling the older timer keeps it from closing a newer message early. Example: a
        // message at 0 s and another at 3 s closes at 7 s, not 4 s.
        if (dismissTimer != null) {
            dismissTimer.unsubscribe();
            dismissTimer = null;
        }

        // The dismiss call touches the window, so it is delivered on the main thread.
        dismissTimer = Observable.timer(4L, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(aLong -> dismissPop());
        subscriptions.add(dismissTimer);
    }

    public void onEventMainThread(BottomRefreshEvent event) {
        dismissPop();
    }

    private void trackShow(String live_id, String show_id) {
        TrackRoomMsgShow trackRoomMsgShow = new TrackRoomMsgShow();
        trackRoomMsgShow.show_id = show_id;
        trackRoomMsgShow.live_id = live_id;
        Trackers.sendTrackData(trackRoomMsgShow);
    }
}
