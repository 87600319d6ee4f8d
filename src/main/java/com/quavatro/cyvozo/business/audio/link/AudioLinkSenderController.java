/*
 * Drives the outgoing audio of one link-mic seat. startSend first asks the server whether echo
 * cancellation is supported. Then, on the main thread, it creates the VideoManager if needed,
 * starts sending, sets speaker or headset output, registers a headset receiver and starts a 500 ms
 * poll that reports voice power. stopSend tears down the engine, the receiver and the poll. reset
 * also drops the callbacks and cancels pending fetches. Engine events deliver the record sid or
 * trigger a restart or keep-alive.
 */
package com.quavatro.cyvozo.business.audio.link;

import android.app.Activity;
import android.text.TextUtils;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.business.audio.headset.HeadsetStateListener;
import com.quavatro.cyvozo.business.audio.headset.HeadsetDetectReceiver;
import com.quavatro.cyvozo.business.audio.headset.HeadsetUtils;
import com.quavatro.cyvozo.business.audio.link.entity.EchoCancelSupportEntity;
import com.quavatro.cyvozo.business.audio.link.linklist.linkuser.LinkUsersListener;
import com.quavatro.cyvozo.business.audio.club.msg.AudioLinkInfo;
import com.quavatro.cyvozo.business.audio.club.AudioClubNetManager;
import com.quavatro.cyvozo.common.plugin.model.BaseModel;
import com.quavatro.cyvozo.mechanism.user.UserManager;
import com.quavatro.cyvozo.network.http.DefaultSubscriber;
import com.quavatro.cyvozo.network.http.HttpCallback;
import com.quavatro.cyvozo.network.http.response.ObjectResponse;
import com.quavatro.meelivevideo.Log;
import com.quavatro.meelivevideo.VideoEvent;
import com.quavatro.meelivevideo.VideoManager;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.subscriptions.CompositeSubscription;

/**
 * Serves as the listener for both the headset receiver it registers and the VideoManager it
 * creates, so both kinds of callback arrive here.
 */
public class AudioLinkSenderController implements HeadsetStateListener, VideoEvent.EventListener {
    private VideoManager videoManager;
    private LinkUsersListener linkUserCallback;
    private OnSidObtainedCallback sidCallback;
    private OnRestartCallback restartCallback;
    private OnKeepAliveCallback keepAliveCallback;
    private Activity activity;
    private HeadsetDetectReceiver headsetReceiver;

    /**
     * Stays -1 until event code 2 copies the value from the engine.
     */
    private int audioRecordSid = -1;
    private String sendUrl;
    /**
     * Slot from the last startSend, used in volume reports and by reset.
     */
    private int currentSlot;
    /**
     * Null when not polling; stopPolling sets it back to null so startPolling can create a new
     * interval.
     */
    private Subscription pollSubscription;

    /**
     * Kept here so a mute set before the engine exists is applied when startSend creates it;
     * stopSend resets it to false.
     */
    private boolean muted = false;
    /**
     * Overwritten by each startSend's server answer before the engine is configured.
     */
    private boolean echoCancelSupported = true;

    /**
     * Holds the echo-cancel fetches started by startSend; only reset clears it, which unsubscribes
     * any still pending.
     */
    private CompositeSubscription subscriptions = new CompositeSubscription();

    public AudioLinkSenderController(Activity mActivity) {
        activity = mActivity;
    }

    public void setKeepAliveCallback(OnKeepAliveCallback callback) {
        keepAliveCallback = callback;
    }

    public void setLinkUserCallback(LinkUsersListener callback) {
        linkUserCallback = callback;
    }

    /**
     * Only stores the callback; onVideoEvent calls it with the record sid.
     */
    public void handleEchoResponse(OnSidObtainedCallback callback) {
        sidCallback = callback;
    }

    /**
     * Applied immediately if an engine exists; otherwise it is remembered and applied when
     * startSend creates one.
     */
    public void setMute(boolean isMute) {
        muted = isMute;
        if (videoManager != null) {
            videoManager.setAudioMute(isMute);
        }
    }

    public boolean isMuted() {
        return muted;
    }

    /**
     * Can be called repeatedly: it unsubscribes only a live poll and always clears the reference.
     */
    private void stopPolling() {
        if (pollSubscription != null && !pollSubscription.isUnsubscribed()) {
            pollSubscription.unsubscribe();
        }
        pollSubscription = null;
    }

    private void startPolling() {
        // Prevents a second interval when startSend runs again while a poll is live.
        if (pollSubscription == null || pollSubscription.isUnsubscribed()) {
            // The initial delay of 0 makes the first report right away. Ticks are dropped if the
            // main thread falls behind, and reports run on the main thread alongside the engine
            // setup.
            pollSubscription = Observable.interval(0, 500, TimeUnit.MILLISECONDS)
                    .onBackpressureDrop().observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<Long>() {
                        @Override
                        public void onCompleted() {
                        }

                        @Override
                        public void onError(Throwable e) {
                            if (null != e.fillInStackTrace()) {
                                Log.e("alex呼吸灯", e.fillInStackTrace().getClass().getName());
                                ThrowableExtension.printStackTrace(e);
                            }
                        }

                        @Override
                        public void onNext(Long aLong) {
                            reportLinkInfo();
                        }
                    });
        }
    }

    /**
     * Ticks that arrive before the engine is sending, or after it stops, report nothing. Otherwise
     * it pairs the current user and slot with the engine's voice power.
     */
    private void reportLinkInfo() {
        if (linkUserCallback == null || videoManager == null || !videoManager.isSending()) {
            return;
        }
        AudioLinkInfo audioLinkInfo = new AudioLinkInfo();
        audioLinkInfo.u = UserManager.getInstance().getUser();
        audioLinkInfo.slt = currentSlot;
        int voice = videoManager.getVoicePower();
        linkUserCallback.onVolumeChanged(audioLinkInfo, voice);
    }

    /**
     * Returns true when the URL is non-empty and nothing is sending. True means the fetch was
     * started; sending begins later, after the echo-cancel answer arrives.
     */
    public boolean startSend(String sendUrl, int slot) {
        if (!TextUtils.isEmpty(sendUrl) &&
                (videoManager == null || !videoManager.isSending())) {
            Subscription subscription = AudioClubNetManager.fetchEchoCancelSupport()
                    .doOnNext(new Action1<ObjectResponse<EchoCancelSupportEntity>>() {
                        @Override
                        public void call(ObjectResponse<EchoCancelSupportEntity> rsp) {
                            // A null, failed or empty response leaves echo cancellation on; only a
                            // successful answer whose flag differs from SUPPORT_ECO_SUPPORT turns
                            // it off. This runs on the fetch's thread, before observeOn.
                            echoCancelSupported = rsp == null || !rsp.isSuccess() ||
                                    rsp.getData() == null ||
                                    EchoCancelSupportEntity.SUPPORT_ECO_SUPPORT ==
                                            rsp.getData().echo_cancellation;
                        }
                    }).observeOn(AndroidSchedulers.mainThread())
                    .doOnNext(new Action1<ObjectResponse<EchoCancelSupportEntity>>() {
                        @Override
                        public void call(ObjectResponse<EchoCancelSupportEntity> rsp) {
                            // The engine is created once and reused until stopSend releases it;
                            // the remembered mute state is applied here.
                            if (videoManager == null) {
                                videoManager = new VideoManager(ResourceUtils.getContext());
                                videoManager.setAudioEncodeType(1);
                                videoManager.setEventListener(AudioLinkSenderController.this);
                                videoManager.setAudioMute(muted);
                            }
                            AudioLinkSenderController.this.sendUrl = sendUrl;
                            currentSlot = slot;

                            // Link mode gets the echo flag before sending starts.
                            videoManager.enableLinkMode(echoCancelSupported, true);
                            videoManager.startSend(sendUrl, false);

                            // Uses the speaker when no headset is connected at start; later plug
                            // changes arrive through onStateChanged.
                            AudioLinkHelper.enableSpeakerMode(!HeadsetUtils.isHeadsetConnected(ResourceUtils
                                    .getContext()));
                            // Registered once per session; stopSend unregisters it and sets the
                            // field to null.
                            if (headsetReceiver == null) {
                                headsetReceiver = HeadsetDetectReceiver.register(activity, AudioLinkSenderController
                                        .this);
                            }

                            startPolling();

                        }
                    })
                    .subscribe(new DefaultSubscriber("AudioLinkSenderController startSend"));
            // Tracked so that reset can cancel a fetch that is still pending.
            subscriptions.add(subscription);
            return true;
        }
        return false;
    }

    @Override
    public void onVideoEvent(int eventCode) {
        // Code 2 passes the engine's record sid on. Code 4096 calls the restart callback if one is
        // set, and otherwise sends a keep-alive with the live id and slot from
        // AudioUserLinkMicManager.
        switch (eventCode) {
            case 2:
                audioRecordSid = videoManager.getAudioRecordSid();
                if (sidCallback != null) {
                    sidCallback.onSidObtained(audioRecordSid);
                }
                break;
            case 4096:
                if (restartCallback != null) {
                    restartCallback.onRestart();
                } else {
                    AudioLinkSender.getInstance().sendLinkKeepAlive(AudioUserLinkMicManager.getInstance().getLiveId(),
                            AudioUserLinkMicManager.getInstance().getCurrentSlot2());
                }
                break;
        }
    }

    /**
     * Releases and drops the engine so the next startSend builds a fresh one. It also resets the
     * audio mode, unregisters the receiver and stops polling. Pending fetches are not cancelled
     * here.
     */
    public void stopSend(int slot) {
        if (videoManager != null) {
            if (videoManager.isSending()) {
                videoManager.stopSend();
            }
            videoManager.release();
            videoManager = null;
        }
        AudioLinkHelper.resetAudioMode();
        if (headsetReceiver != null) {
            HeadsetDetectReceiver.unregister(activity, headsetReceiver);
            headsetReceiver = null;
        }

        stopPolling();

        // Each new session starts unmuted.
        muted = false;
    }

    public void stopSend() {
        stopSend(-1);
    }

    public boolean isSending() {
        return videoManager != null && videoManager.isSending();
    }

    /**
     * Full teardown: stops sending, drops the URL, the callbacks and the activity, and cancels
     * pending fetches. restartCallback is left as set.
     */
    public void reset() {
        stopSend(currentSlot);
        sendUrl = null;
        sidCallback = null;
        linkUserCallback = null;
        subscriptions.clear();
        keepAliveCallback = null;
        activity = null;
    }

    @Override
    public void onStateChanged(int state) {
        // Ignored unless sending; state 0 turns the speakerphone on, and any other value turns it
        // off.
        if (isSending()) {
            AudioLinkHelper.setSpeakerphone(state == 0);
        }
    }

    public void setRestartCallback(OnRestartCallback callBack) {
        restartCallback = callBack;
    }

    private HttpCallback<ObjectResponse<BaseModel>> keepAliveListener = new HttpCallback<ObjectResponse<BaseModel>>() {
        @Override
        public void onSuccess(ObjectResponse<BaseModel> o) {
            handleKeepAlive(o);
        }

        public void handleKeepAlive(ObjectResponse<BaseModel> rsp) {
            BaseModel model = rsp.getData();
        }

        @Override
        public void onFail(int code, String msg) {
            // Only code 601 while sending has an effect: it stops sending, then tells the
            // keep-alive callback.
            if (code == 601 && isSending()) {
                stopSend(currentSlot);
                if (keepAliveCallback != null) {
                    keepAliveCallback.onKeepAliveFailed();
                }
            }
        }
    };

    public interface OnSidObtainedCallback {
        void onSidObtained(int audioRecordSid);
    }

    public interface OnRestartCallback {
        void onRestart();
    }

    public interface OnKeepAliveCallback {
        void onKeepAliveFailed();
    }
}
