/*
 * Receives gift events from EventBus and filters them by live room. For each accepted gift it
 * loads the resource and routes the message to the full-screen, enter-effect or continue-gift
 * presenter by the resource's aid. Adding a message starts a 300 ms repeating timer whose ticks
 * run checkTask on the main thread; checkTask plays the next full-screen message or flushes
 * continue gifts, then schedules the timer to stop after three idle minutes. The presenters are
 * set from outside. start or resume registers with EventBus, while stop or destroy unregisters,
 * stops the timer and releases the full-screen presenter.
 */
package com.cyvozo.gift.manager;

import android.os.Handler;
import android.os.Looper;

import com.cyvozo.gift.continuegift.ContinueGiftPresenter;
import com.cyvozo.gift.fullscreen.FullScreenGiftPresenter;
import com.cyvozo.gift.message.LiveGiftMessage;
import com.cyvozo.gift.message.MsgHeader;
import com.cyvozo.gift.resource.GiftResourceManager;
import com.cyvozo.gift.resource.GiftResourceModel;
import com.cyvozo.gift.util.GiftMessage;
import com.cyvozo.gift.util.StringUtils;
import com.quavatro.cyvozo.base.utils.concurrent.timer.RepeatingTimer;
import com.quavatro.cyvozo.base.utils.concurrent.timer.TimerTask2;
import com.quavatro.cyvozo.base.utils.preference.EventCenter;
import com.quavatro.cyvozo.logger.IKLog;
import com.quavatro.cyvozo.network.http.DefaultSubscriber;

import de.greenrobot.event.EventBus;
import rx.functions.Action1;

public class CommercialQueueManager {

    private static final String TAG = "GiftMessage_CommercialQueueManager";

    private String liveId;

    public void setLiveId(String liveId) {
        this.liveId = liveId;
    }

    /**
     * The Handler is static, so every instance posts to the same main-thread queue.
     * removeCallbacks still drops only this instance's stopTimerTask, because each instance has
     * its own Runnable.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * This preference flag defaults to true and is read on every dispatch, so a change applies to
     * the next full-screen gift.
     */
    private EventCenter.FlagValue giftSwitch = EventCenter.flag("sp_key_gift_switch", true);

    /*定时器*/
    private RepeatingTimer timer;

    private FullScreenGiftPresenter fullScreenPresenter;
    private ContinueGiftPresenter continueGiftPresenter;

    /**
     * Posted with a delay to stop the timer. startTimer removes it, so a gift that arrives within
     * the delay keeps the timer running.
     */
    private Runnable stopTimerTask = new Runnable() {
        @Override
        public void run() {
            stopTimer();
        }
    };

    private Runnable checkTask = new Runnable() {
        @Override
        public void run() {
            // While a full-screen animation is flagged as playing but its player is idle, the tick
            // stops here and skips even the idle check below.
            if (fullScreenPresenter != null &&
                    fullScreenPresenter.isAnimationPlaying() &&
                    fullScreenPresenter.isPlayerIdle()) {
                IKLog.info(TAG, "checkTask " +
                        "FullScreenGiftPlaying = " + fullScreenPresenter.isAnimationPlaying() +
                        "  " +
                        ";FullScreenGiftCleanScreen = " + fullScreenPresenter.isPlayerIdle());

                return;
            }
            // Full-screen messages take priority; continue gifts are flushed only on ticks where
            // no full-screen message is started.
            if (fullScreenPresenter != null && !fullScreenPresenter.isMessageQueueEmpty() &&
                    !fullScreenPresenter.isAnimationPlaying()) {
                IKLog.info(TAG, "checkTask  " + " consumeMsg ");
                fullScreenPresenter.playNextMessage();
            } else if (continueGiftPresenter != null && !continueGiftPresenter.hasPendingGifts()) {
                IKLog.info(TAG,
                        "checkTask " + "consumerContinueGiftMsg  tag = " + continueGiftPresenter.getTag());
                continueGiftPresenter.flush(continueGiftPresenter.getTag());
            }
            if (!hasPendingGifts()) {
                // 3 * 60 * 1000 = 180000 ms. If a new gift calls startTimer first, the pending
                // stop is removed.
                mainHandler.postDelayed(stopTimerTask, 3 * 60 * 1000);
            }
        }
    };


    private void startTimer() {
        mainHandler.removeCallbacks(stopTimerTask);
        // The null check keeps repeated calls from creating a second timer. The first tick comes
        // 300 ms after creation, then one every 300 ms.
        if (timer == null) {
            timer = new RepeatingTimer();
            timer.schedule(new CheckTimerTask(), 300L, 300L);
        }
    }

    private void stopTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    private void startTimerIfNeeded() {
        if (hasPendingGifts()) {
            startTimer();
        }
    }

    private class CheckTimerTask extends TimerTask2 {
        @Override
        public void run() {
            // Hands the check to the main looper, so every presenter call made from checkTask
            // happens on the main thread.
            mainHandler.post(checkTask);
        }
    }


    public void setContinueGiftPresenter(ContinueGiftPresenter continueGiftPresenter) {
        this.continueGiftPresenter = continueGiftPresenter;
    }

    public void setFullScreenPresenter(FullScreenGiftPresenter fullScreenGiftContainerP) {
        fullScreenPresenter = fullScreenGiftContainerP;
    }


    /**
     * EventBus calls this on the main thread for MsgHeader events. It removes that user's queued
     * gifts from both presenters, so both must be set before such an event arrives.
     */
    public void onEventMainThread(MsgHeader event) {
        onUserLeft(event.uid);
    }

    public void onEventMainThread(LiveGiftMessage event) {
        if (event != null) {
            IKLog.info(TAG, "receive GiftEvent");
            final GiftMessage msg = event.msg;
            final String liveId = event.liveId;
            handleGiftEvent(liveId, msg);
        }
    }

    public void handleGiftEvent(String liveId, final GiftMessage msg) {
        // An empty liveId passes for any room. Otherwise it must equal the liveId given to
        // setLiveId, so room-specific events are dropped while that field is still null.
        if (msg != null && (StringUtils.isEmpty(liveId) ||
                (this.liveId != null && this.liveId.equals(liveId)))) {
            IKLog.info(TAG, "onEventMainThread_GiftEvent " + "resID = " + msg.resId);
            GiftResourceManager.getInstance()
                    .fetchResource(msg.resId).doOnNext(new Action1() {
                @Override
                public void call(Object o) {
                    onResourceLoaded((GiftResourceModel) o);
                }

                public void onResourceLoaded(GiftResourceModel giftResourceModel) {
                    // Only showType 0 reaches dispatchGift; messages with any other show type are
                    // fetched but not shown here.
                    if (msg.showType == 0) {
                        IKLog.info(TAG, "GiftEvent " + "ALL_SHOW");
                        dispatchGift(msg, giftResourceModel);
                    }
                }
            }).subscribe(new DefaultSubscriber("Commercial queue manager --> onGiftReceived"));


        } else {
            IKLog.info(TAG, "Gift event is Illegal");
        }
    }


    /**
     * Each add method does nothing when its presenter has not been set, and in that case the timer
     * is not started either.
     */
    private void addSpineMsg(GiftMessage msg) {
        if (fullScreenPresenter != null) {
            fullScreenPresenter.enqueueEnterEffectMessage(msg);
            IKLog.info(TAG, "addSpineMsg Done");
            startTimerIfNeeded();
        }
    }

    private void addContinueGiftMsg(GiftMessage msg) {
        if (continueGiftPresenter != null) {
            continueGiftPresenter.addMessage(msg);
            IKLog.info(TAG, "addContinueGiftMsg Done");
            startTimerIfNeeded();
        }
    }


    private void addFullScreenGiftMsg(GiftMessage msg) {
        if (fullScreenPresenter != null) {
            fullScreenPresenter.enqueueGiftMessage(msg);
            IKLog.info(TAG, "addFullScreenGiftMsg Done");
            startTimerIfNeeded();
        }
    }


    private void dispatchGift(GiftMessage msg, GiftResourceModel giftResourceModel) {
        if (msg != null && giftResourceModel != null) {
            IKLog.info(TAG,
                    "onReceiveGift " + "giftResourceModel.aid = " + giftResourceModel.aid);
            // A message whose aid is not listed falls through the switch and is dropped, with no
            // log line beyond the one above.
            switch (giftResourceModel.aid) {
                case 201:
                case 5:
                case 251:
                case 8:
                    IKLog.info(TAG, "onReceiveGift_addContinueGiftMsg");
                    addContinueGiftMsg(msg);
                    break;
                case 26:
                case 27:
                case 28:
                case 101:
                case 106:
                    IKLog.info(TAG,
                            "onReceiveGift_" + "addFullScreenGiftMsg" + (giftSwitch.get() ? " with effect" : ""));
                    // With the switch off, the gift is logged and discarded rather than kept for
                    // later.
                    if (giftSwitch.get()) {
                        addFullScreenGiftMsg(msg);
                    }

                    break;
                case 103:
                    IKLog.info(TAG, "onReceiveGift_addSpineMsg");
                    addSpineMsg(msg);
                    break;

            }
        } else {
            IKLog.info(TAG, "onReceiveGift param Illegal");
        }


    }

    private boolean hasPendingGifts() {
        return (fullScreenPresenter != null && !fullScreenPresenter.isMessageQueueEmpty()) ||
                (continueGiftPresenter != null && !continueGiftPresenter.hasPendingGifts());
    }

    private void onUserLeft(int uid) {
        fullScreenPresenter.removeGiftsOfUser(uid);
        continueGiftPresenter.removeSenderMessages(uid);
    }


    /**
     * stop and destroy share this teardown. The continue-gift presenter is not released here, and
     * both presenters stay set, so start or resume can register again and reuse them.
     */
    private void release() {
        EventBus.getDefault().unregister(this);
        stopTimer();
        mainHandler.removeCallbacks(stopTimerTask);
        if (fullScreenPresenter != null) {
            fullScreenPresenter.release2();
        }
    }

    /**
     * Registration is guarded, so calling start and then resume does not register twice.
     */
    public void start() {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    public void resume() {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    public void stop() {
        release();
    }


    public void destroy() {
        release();
    }
}
