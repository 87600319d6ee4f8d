/*
 * Runs the local user's outgoing audio in a link session through a VideoManager that is created on
 * first use. startSend configures and starts sending, sets speaker mode from headset state,
 * registers a headset receiver and starts a 500 ms meter that reports the user's own voice power.
 * onVideoEvent forwards manager events: the record sid goes to sidGetCallback, some events become
 * messages, and on expiry an HTTP keep-alive is sent whose failure with code 601 stops sending.
 * stopSend releases the manager, resets audio mode, unregisters the receiver, stops the meter and
 * clears mute; destroy also drops the callbacks.
 */
package com.quavatro.cyvozo.business.audio.club;

import android.text.TextUtils;

import com.quavatro.cyvozo.base.utils.AppContexts;
import com.quavatro.cyvozo.business.audio.link.AudioLinkSender;
import com.quavatro.cyvozo.business.audio.club.msg.AudioLinkInfo;
import com.quavatro.cyvozo.business.audio.headset.HeadsetDetectReceiver;
import com.quavatro.cyvozo.business.audio.headset.HeadsetStateListener;
import com.quavatro.cyvozo.business.audio.headset.HeadsetUtils;
import com.quavatro.cyvozo.business.audio.playlist.event.HideViewEvent;
import com.quavatro.cyvozo.business.audio.playlist.event.MuteEvent;
import com.quavatro.cyvozo.business.audio.playlist.data.PlaylistManager;
import com.quavatro.cyvozo.business.audio.playlist.data.SongModel;
import com.quavatro.cyvozo.business.room.model.live.manager.LiveNetManager;
import com.quavatro.cyvozo.common.plugin.model.BaseModel;
import com.quavatro.cyvozo.json.SafeJsonUtils;
import com.quavatro.cyvozo.logger.IKLog;
import com.quavatro.cyvozo.mechanism.event.MessageDispatcher;
import com.quavatro.cyvozo.mechanism.user.UserManager;
import com.quavatro.cyvozo.network.http.HttpCallback;
import com.quavatro.cyvozo.network.http.response.BeanResponse;
import com.quavatro.meelivevideo.VideoEvent;
import com.quavatro.meelivevideo.VideoManager;

import java.util.concurrent.TimeUnit;

import de.greenrobot.event.EventBus;
import rx.Subscription;
import rx.Observable;
import rx.subscriptions.CompositeSubscription;

public class AudioLinkSenderController implements HeadsetStateListener, VideoEvent.EventListener {
    /**
     * Non-null only between the first startSend and stopSend, which releases and nulls it, so
     * every forwarding method checks for null first.
     */
    private VideoManager videoManager;
    private String sendUrl;
    /**
     * liveId and slot are stored by startSend and reused by both keep-alive paths.
     */
    private String liveId = "";
    private int slot;
    private SidGetCallback sidGetCallback;
    private Subscription meterSubscription;
    private AudioLinkUserCallBack linkUserCallBack;
    /**
     * Filled when event 2 arrives.
     */
    private int audioRecordSid = -1;
    /**
     * Stored even with no manager so that startSend can apply it to a newly created one; stopSend
     * resets it to false.
     */
    private boolean mute = false;
    private boolean linkMode = true;
    private LinkCallBack linkCallBack;
    private HeadsetDetectReceiver headsetReceiver;

    private CompositeSubscription subscriptions = new CompositeSubscription();

    public void setLinkUserCallBack(AudioLinkUserCallBack callBack) {
        this.linkUserCallBack = callBack;
    }

    public void setSidGetCallback(SidGetCallback callback) {
        this.sidGetCallback = callback;
    }

    public void setLinkCallBack(LinkCallBack callBack) {
        this.linkCallBack = callBack;
    }

    /**
     * Muting while the playlist is playing stops the music, clears the playlist state and posts a
     * MuteEvent; unmuting does not restart any music.
     */
    public void setMute(boolean mute) {
        this.mute = mute;
        if (this.videoManager != null) {
            if (mute && PlaylistManager.getInstance().isPlaying()) {
                IKLog.debug("麦克风关闭，在麦上-stopMusic()！" + videoManager);
                this.videoManager.stopMusic();
                PlaylistManager.getInstance().setPlaying(false);
                PlaylistManager.getInstance().setCurrentSong((SongModel) null);
                EventBus.getDefault().post(new MuteEvent(mute));
            }
            this.videoManager.setAudioMute(mute);
        }

    }

    public boolean isMute() {
        return this.mute;
    }

    private void stopMeterTask() {
        if (this.meterSubscription != null && !this.meterSubscription.isUnsubscribed()) {
            this.meterSubscription.unsubscribe();
        }

        this.meterSubscription = null;
    }

    private void startMeterTask() {
        if (this.meterSubscription == null || this.meterSubscription.isUnsubscribed()) {

            // Same schedule as the receiver's meter: an immediate tick, then every 500 ms on the
            // main thread, with ticks dropped when it lags.
            this.meterSubscription = Observable.interval(0L, 500L, TimeUnit.MILLISECONDS).onBackpressureDrop().observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new rx.Subscriber<Long>() {
                @Override
                public void onCompleted() {
                }

                @Override
                public void onError(Throwable e) {
                    if (e.fillInStackTrace() != null) {
                        IKLog.error("meter呼吸灯", e.fillInStackTrace().getClass().getName());
                        e.printStackTrace();
                    }
                }

                @Override
                public void onNext(Long aLong) {
                    AudioLinkSenderController.this.notifyVoicePower();
                }
            });
        }
    }

    /**
     * Reports only while the manager is sending, using the current user and the slot stored by
     * startSend.
     */
    private void notifyVoicePower() {
        if (this.linkUserCallBack != null && this.videoManager != null && this.videoManager.isSending()) {
            AudioLinkInfo audioLinkInfo = new AudioLinkInfo();
            audioLinkInfo.u = UserManager.getInstance().getCurrentUser();
            audioLinkInfo.slt = this.slot;
            int voice_power = this.videoManager.getVoicePower();
            this.linkUserCallBack.onVoicePower(audioLinkInfo, voice_power);
        }

    }

    /**
     * 开始推流
     */
    public boolean startSend(String liveId, String sendUrl, int slot) {
        // Returns false for an empty URL or while already sending, leaving sendUrl and slot
        // unchanged. An existing manager that is not sending is reused without running the
        // one-time setup again.
        if (!TextUtils.isEmpty(sendUrl) && (this.videoManager == null || !this.videoManager.isSending())) {
            if (this.videoManager == null) {
                this.videoManager = new VideoManager(AppContexts.getAppContext());
                IKLog.debug("linklog mVideoManager = new VideoManager(GlobalContext.getAppContext());" + videoManager);
                this.videoManager.setAudioEncodeType(1);
                this.videoManager.setEventListener(this);
                this.videoManager.setAudioMute(this.mute);
            }

            this.sendUrl = sendUrl;
            this.slot = slot;
            this.liveId = liveId;
            // Link mode is enabled again on each start, before sending begins.
            this.videoManager.enableLinkMode(this.linkMode, true);

            videoManager.startSend(sendUrl, false);
            IKLog.debug("linklog 推流地址 mVideoManager.startSend:" + sendUrl);
            // The speaker is on only when no headset is connected.
            AudioSpeakerHelper.enableSpeakerMode(!HeadsetUtils.isHeadsetConnected(AppContexts.getAppContext()));
            // Any earlier receiver is unregistered first, so repeated starts leave only one
            // registered.
            if (headsetReceiver != null) {
                HeadsetDetectReceiver.unregister(AppContexts.getAppContext(), headsetReceiver);
            }
            headsetReceiver = HeadsetDetectReceiver.register(AppContexts.getAppContext(), this);
            startMeterTask();
            return true;
        } else {
            return false;
        }
    }

    public void onVideoEvent(int what) {
        switch (what) {
            case 2:
                // Event 2 is read from the manager that raised it, so videoManager is set whenever
                // it arrives.
                this.audioRecordSid = this.videoManager.getAudioRecordSid();
                if (this.sidGetCallback != null) {
                    this.sidGetCallback.onSidGet(this.audioRecordSid);
                }
                break;
            case 10:
                MessageDispatcher.getInstance().postMessage(3010, 0, 0, null);
                EventBus eventBus = EventBus.getDefault();
                eventBus.post(new HideViewEvent());
                break;
            case 11:
                MessageDispatcher.getInstance().postMessage(3056, 0, 0, null);
                break;
            // Expiry goes to linkCallBack when one is set, otherwise the link keep-alive goes out
            // on the long connection. A keep-alive is sent in both cases.
            case 4096:
                if (this.linkCallBack != null) {
                    this.linkCallBack.onLinkExpired();
                } else {
                    AudioLinkSender.getInstance().sendLinkKeepAlive(liveId, slot);
                }
                this.sendKeepAlive();
        }

    }

    /**
     * Only logs on success. A failure with 601 while still sending ends the session through
     * stopSend.
     */
    private HttpCallback<BeanResponse<BaseModel>> keepAliveCallback = new HttpCallback<BeanResponse<BaseModel>>() {
        @Override
        public void onSuccess(BeanResponse<BaseModel> rsp) {
            BaseModel model = rsp.getData();
            if (model != null) {
                IKLog.debug("sendHttpKeep onSuccess:model:: %s", SafeJsonUtils.toJson(model));
            }
        }

        @Override
        public void onFail(int code, String msg) {
            IKLog.debug("sendHttpKeep onFail:" + code + " " + msg);
            // 601 时若仍在推流则停止推流
            if (code == 601 && isSending()) {
                stopSend(slot);
            }
        }
    };

    private void sendKeepAlive() {
        IKLog.debug("sendHttpKeep mLiveId:%s slot:%s", liveId, slot);
        // subscribe() takes no arguments, so results arrive only through keepAliveCallback.
        LiveNetManager.keepLink(this.keepAliveCallback, this.liveId, slot).subscribe();
    }

    /**
     * Music is stopped and a MuteEvent posted only when sending was active, but the manager is
     * always final-released and released. Audio mode, the headset receiver and the meter are reset
     * even when no manager exists, so this can run without a prior startSend.
     */
    public void stopSend(int slot) {
        if (this.videoManager != null) {
            if (this.videoManager.isSending()) {
                IKLog.debug("麦克风关闭，下麦或断麦，endSend()-stopMusic()！" + videoManager);
                this.videoManager.stopMusic();
                PlaylistManager.getInstance().setPlaying(false);
                PlaylistManager.getInstance().setCurrentSong((SongModel) null);
                EventBus.getDefault().post(new MuteEvent(true, true));
                this.videoManager.stopSend();
                IKLog.debug("linklog mVideoManager.stopSend()");
            }

            this.videoManager.finalRelease();
            this.videoManager.release();
            this.videoManager = null;
            IKLog.debug("linklog mVideoManager.release();mVideoManager = null; 2");
        }

        AudioSpeakerHelper.resetAudioMode();
        if (this.headsetReceiver != null) {
            HeadsetDetectReceiver.unregister(AppContexts.getAppContext(), this.headsetReceiver);
            this.headsetReceiver = null;
        }

        this.stopMeterTask();
        this.mute = false;
    }

    /**
     * Shortcut that ends sending with a slot of -1.
     */
    public void stopSendingNow() {
        stopSend(-1);
    }

    public boolean isSending() {
        return this.videoManager != null && this.videoManager.isSending();
    }

    /**
     * Stops sending, then clears subscriptions and every callback; liveId and slot keep their last
     * values.
     */
    public void destroy() {
        this.stopSend(this.slot);
        this.subscriptions.clear();
        this.sendUrl = null;
        this.sidGetCallback = null;
        this.linkUserCallBack = null;
        this.linkCallBack = null;
    }

    @Override
    public void onStateChanged(int state) {
        // Headset changes matter only while sending: state 0 turns the speakerphone on and any
        // other state turns it off.
        if (this.isSending()) {
            AudioSpeakerHelper.setSpeakerphone(state == 0);
        }

    }

    /**
     * 设置伴奏音量
     */
    public void setMusicGain(int gain) {
        // Like the setters below, this does nothing without a manager and keeps no value, so a
        // manager created later by startSend starts without it.
        if (this.videoManager != null) {
            this.videoManager.setMusicGain(gain);
        }
    }

    /**
     * 设置人声音量
     */
    public void setVoiceGain(int gain) {
        if (this.videoManager != null) {
            this.videoManager.setVoiceGain(gain);
        }
    }

    /**
     * 设置音调
     */
    public void setMusicTone(int UpOffset) {
        if (this.videoManager != null) {
            this.videoManager.setMusicTone(UpOffset);
        }
    }

    /**
     * 设置环境音效
     */
    public void setVoiceEnvironment(int env) {
        if (this.videoManager != null) {
            this.videoManager.setVoiceEnvironment(env);
        }
    }

    /**
     * 设置音效参数
     */
    public void setAudioEffectParams(String params) {
        if (this.videoManager != null) {
            this.videoManager.setAudioEffectParams(params);
        }
    }

    /**
     * 开始播放音乐
     */
    public void playMusic(final String url) {
        if (this.videoManager != null) {
            this.videoManager.playMusic(url);
        }
    }

    /**
     * 恢复播放音乐
     */
    public void resumeMusic(final String url) {
        if (this.videoManager != null) {
            this.videoManager.resumeMusic(url);
        }
    }

    /**
     * 暂停播放音乐
     */
    public void pauseMusic() {
        if (this.videoManager != null) {
            this.videoManager.pauseMusic();
        }
    }

    /**
     * 停止播放音乐
     */
    public void stopMusic2() {
        // Unlike setMute and stopSend, this leaves PlaylistManager's playing flag and current song
        // unchanged.
        if (this.videoManager != null) {
            this.videoManager.stopMusic();
        }
    }

    /**
     * Called on event 4096 in place of the long-connection keep-alive.
     */
    public interface LinkCallBack {
        void onLinkExpired();
    }

    public interface SidGetCallback {
        void onSidGet(int sid);
    }

    /**
     * Both controllers' meter tasks call this on the main thread, once per active stream per tick.
     */
    public interface AudioLinkUserCallBack {
        void onVoicePower(AudioLinkInfo link, int power);
    }
}
