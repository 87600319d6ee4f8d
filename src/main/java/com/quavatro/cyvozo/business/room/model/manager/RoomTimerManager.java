/*
 * Runs a repeating tick for the room screen and builds gift messages from server gift data.
 * startTimer schedules TickTask on the computation executor, 550 ms first and then every 300 ms,
 * and each tick posts tickRunnable to the main looper, so onTimerTick always runs on the main
 * thread. The listener is held through a WeakReference. stopTimer clears pending posts and the
 * listener but leaves the schedule running; cancelTimer ends the schedule so startTimer can begin
 * a new one.
 */
package com.quavatro.cyvozo.business.room.model.manager;

import android.os.Handler;
import android.os.Looper;

import com.cyvozo.gift.util.GiftMessage;
import com.quavatro.cyvozo.base.utils.rx.RxExecutors;
import com.quavatro.cyvozo.business.room.entity.PublicMessage;
import com.quavatro.cyvozo.business.room.entity.ServerGiftModel;
import com.quavatro.cyvozo.logger.IKLog;

import java.lang.ref.WeakReference;
import java.util.concurrent.TimeUnit;

import rx.Subscription;

public final class RoomTimerManager {
    private static RoomTimerManager sInstance;
    /**
     * Bound to the main looper, so tickRunnable always runs on the main thread whatever thread
     * TickTask uses.
     */
    private static Handler mainHandler = new Handler(Looper.getMainLooper());
    private WeakReference<TimerPeriodListener> listenerRef;
    private Subscription timerSubscription;

    /**
     * Reused for every tick; removeCallbacksAndMessages in stopTimer therefore removes every tick
     * that is still waiting.
     */
    private Runnable tickRunnable = new Runnable() {
        @Override public void run() {
            if (hasTimerListener()) {
                listenerRef.get().onTimerTick();
            }
        }
    };

    private RoomTimerManager() {
    }

    /**
     * The holder class creates the instance when getInstance first reads it; sInstance then caches
     * that same object.
     */
    public static RoomTimerManager getInstance() {
        if (sInstance == null) {
            sInstance = InstanceHolder.INSTANCE;
        }
        return sInstance;
    }

    private static class InstanceHolder {

        private static final RoomTimerManager INSTANCE = new RoomTimerManager();
    }

    /**
     * 开启定时器，延时550ms启动线程，每隔300ms执行一次。
     */
    public void startTimer() {
        // Calls made while a schedule exists are ignored, so only one tick stream runs at a time.
        if (timerSubscription == null) {
            timerSubscription =
                RxExecutors.Computation.schedulePeriodically(new TickTask(), 550, 300, TimeUnit.MILLISECONDS);
        }
    }

    public void stopTimer() {
        if (mainHandler != null) {
            mainHandler.removeCallbacksAndMessages(null);
        }
        // After this, ticks from a schedule that is still running reach tickRunnable but find no
        // listener and do nothing until setTimerListener is called again.
        listenerRef = null;
    }

    /**
     * 取消定时器
     */
    public void cancelTimer() {
        if (timerSubscription != null) {
            timerSubscription.unsubscribe();
            // Set to null so a later startTimer schedules a new task instead of being ignored.
            timerSubscription = null;
        }
    }

    public GiftMessage buildGiftMessage(PublicMessage msg) {
        if (msg == null) {
            IKLog.info("RoomMsgTimerManager_GiftMessage_onGiftReceived", "msg = null");
            return null;
        }

        GiftMessage giftMessage = null;
        // Without a gift model the result is null, and onGiftReceived then delivers nothing.
        if (msg.gift != null) {
            ServerGiftModel gift = msg.gift;
            giftMessage = new GiftMessage();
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
            // This overwrites the type copied from msg, so the result carries the gift's own type.
            giftMessage.type = gift.type;
        }

        return giftMessage;
    }

    //region TimerPeriodListener

    public void setTimerListener(TimerPeriodListener timerPeriodListener) {
        listenerRef = new WeakReference<>(timerPeriodListener);
    }

    private boolean hasTimerListener() {
        return listenerRef != null && listenerRef.get() != null;
    }

    //endregion

    private class TickTask implements Runnable {
        @Override public void run() {
            // The scheduled task only hands off to the main thread; it does not call the listener
            // itself.
            mainHandler.post(tickRunnable);
        }
    }

    public interface TimerPeriodListener {
        void onTimerTick();
    }
}
