/*
 * Drives a periodic tick for a listener and turns gift and like messages into the events that the
 * like and gift displays consume. startTimer schedules a task on the Rx computation scheduler
 * every 300 ms after a first 550 ms delay. Each run posts tickRunnable to a main-thread handler,
 * which calls the weakly held TimerPeriodListener if it is still alive. cancelTimer stops the
 * schedule, while release clears queued main-thread callbacks and drops the listener, so stopping
 * fully takes both calls. dispatchMessage is reached from PublicMessageManager.handleGift.
 */
package com.quavatro.cyvozo.business.room.model.manager;

import android.os.Handler;
import android.os.Looper;

import com.cyvozo.gift.message.LikeMessage;
import com.cyvozo.gift.message.LiveMessage;
import com.cyvozo.gift.util.GiftMessage;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.base.utils.log.Logger;
import com.quavatro.cyvozo.base.utils.rx.RxExecutors;
import com.quavatro.cyvozo.business.room.message2.PublicMessageHolder;
import com.quavatro.cyvozo.business.room.entity.PublicMessage;
import com.quavatro.cyvozo.business.room.entity.ServerGiftModel;
import com.quavatro.cyvozo.business.room.util.DelayedEventBus;

import java.lang.ref.WeakReference;
import java.util.concurrent.TimeUnit;

import de.greenrobot.event.EventBus;
import rx.Subscription;

public final class RoomMsgTimerManager {
    private Subscription timerSubscription;
    private static RoomMsgTimerManager instance;
    private WeakReference<RoomMsgTimerManager.TimerPeriodListener> listenerRef;
    /**
     * Static, so every instance shares it, including ones from newInstance. A release on any
     * instance clears queued ticks for all of them.
     */
    private static Handler mainHandler = new Handler(Looper.getMainLooper());
    private Runnable tickRunnable = new Runnable() {
        public void run() {
            if (RoomMsgTimerManager.this.hasListener()) {
                RoomMsgTimerManager.this.listenerRef.get().onTimerPeriod();
            }

        }
    };

    private RoomMsgTimerManager() {
    }

    /**
     * Caches the holder's instance in the static field; newInstance bypasses this singleton.
     */
    public static RoomMsgTimerManager getInstance() {
        if (instance == null) {
            instance = RoomMsgTimerManager.SingletonHolder.instance;
        }

        return instance;
    }

    /**
     * Returns an independent instance with its own timer and listener, sharing only the
     * main-thread handler.
     */
    public static RoomMsgTimerManager newInstance() {
        return new RoomMsgTimerManager();
    }

    /**
     * A second call while running is a no-op. cancelTimer must clear the subscription before a new
     * schedule can start.
     */
    public void startTimer() {
        if (this.timerSubscription == null) {
            // Ticks on the computation scheduler, listener is notified on the main thread
            this.timerSubscription = RxExecutors.Computation.schedulePeriodically(new RoomMsgTimerManager.PeriodicTask(), 550L, 300L, TimeUnit.MILLISECONDS);
        }

    }

    public void release() {
        if (mainHandler != null) {
            mainHandler.removeCallbacksAndMessages(null);
        }

        this.listenerRef = null;
    }

    public void cancelTimer() {
        if (this.timerSubscription != null) {
            this.timerSubscription.unsubscribe();
            this.timerSubscription = null;
        }

    }

    /**
     * Type 2 is a like. System likes (sys 1) are shown in the room as the liked text, a
     * LikeMessage with the heart colour (or null) is posted unless likes are forbidden, and a
     * holder goes to the delayed bus. Any other type is treated as a gift only when msg.gift is
     * set. Its fields, including sub_res, are copied into a GiftMessage whose type ends up as the
     * gift's own type, assigned last, and posted as a LiveMessage for the live id.
     */
    public void dispatchMessage(PublicMessage msg) {
        if (msg == null) {
            Logger.infoRecord(true, "RoomMsgTimerManager_GiftMessage_onGiftReceived", new Object[]{"msg = null"});
        } else if (msg.type == 2) {
            if (msg.sys == 1) {
                msg.content = ResourceUtils.getString(R.string.live_liked);
                msg.type = 2;
                PublicMessageManager.getInstance().dispatchToRoom(msg);
            }

            if (!RoomManager.ins().isForbidLike) {
                if (msg.heartColor == null) {
                    EventBus.getDefault().post(new LikeMessage(msg.type, msg.like_id, null));
                } else {
                    EventBus.getDefault().post(new LikeMessage(msg.type, msg.like_id, msg.heartColor.getRgb()));
                }
            }

            DelayedEventBus.getInstance().post(new PublicMessageHolder(msg), true);
        } else if (msg.gift != null) {
            ServerGiftModel gift = msg.gift;
            GiftMessage giftMessage = new GiftMessage();
            giftMessage.type = msg.type;
            giftMessage.content = msg.content;
            giftMessage.fromUser = msg.fromUser;
            giftMessage.toUser = msg.toUser;
            giftMessage.ec = msg.ec;
            giftMessage.giftId = gift.id;
            giftMessage.resId = gift.res_id;
            giftMessage.seq = gift.seq;
            giftMessage.giftName = gift.name;
            giftMessage.gold = gift.gold;
            giftMessage.showState = gift.show_state;
            giftMessage.bundle = gift.sub_res.bundle;
            giftMessage.bundleEffectId = gift.sub_res.bundle_effect_id;
            giftMessage.channel = gift.sub_res.channel;
            giftMessage.gestureSwitch = gift.gesture_switch;
            giftMessage.gestureResource = gift.gesture_resource;
            giftMessage.hintModel = msg.mSpineHintModel;
            giftMessage.noClearScreen = gift.no_clr_sc;
            giftMessage.type = gift.type;
            EventBus.getDefault().post(new LiveMessage(msg.liveId, giftMessage));
        }

    }

    public void setListener(RoomMsgTimerManager.TimerPeriodListener timerPeriodListener) {
        this.listenerRef = new WeakReference<>(timerPeriodListener);
    }

    private boolean hasListener() {
        return this.listenerRef != null && this.listenerRef.get() != null;
    }

    public interface TimerPeriodListener {
        void onTimerPeriod();
    }

    private class PeriodicTask implements Runnable {
        private PeriodicTask() {
        }

        public void run() {
            RoomMsgTimerManager.mainHandler.post(RoomMsgTimerManager.this.tickRunnable);
        }
    }

    private static class SingletonHolder {
        private static final RoomMsgTimerManager instance = new RoomMsgTimerManager();

        private SingletonHolder() {
        }
    }
}
