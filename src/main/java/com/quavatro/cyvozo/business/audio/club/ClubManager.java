/*
 * Client-side proxy for a ClubService reached through a binder. It is both the ServiceConnection
 * that receives the binder and the AudioLinkCallback stub the service calls back into.
 * onServiceConnected wraps the binder and registers this object with the service. After that,
 * volume, stream-id and keep-alive reports are relayed to the single ClubManagerCallback. Each
 * ClubService call forwards to the bound service. While nothing is bound, a call reports
 * onServiceUnavailable and returns a default, and a RemoteException is logged and swallowed with
 * the same default.
 */
package com.quavatro.cyvozo.business.audio.club;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.annotation.CallSuper;

import com.quavatro.cyvozo.business.audio.club.msg.AudioLinkInfo;
import com.quavatro.cyvozo.business.audio.club.service.AudioLinkCallback;
import com.quavatro.cyvozo.business.audio.club.service.ClubService;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;
import com.quavatro.cyvozo.logger.IKLog;

import java.util.List;

/**
 * 会话管理器-代理
 */
public abstract class ClubManager extends AudioLinkCallback.Stub implements ClubService, ServiceConnection {
    public static final String TAG = "ClubManager";
    /**
     * Only one listener is held, and registering a new one replaces it. It is cleared on
     * disconnect, so it must be registered again before the next connection in order to hear
     * onServiceReady.
     */
    private ClubManagerCallback callback;

    /**
     * Non-null only between onServiceConnected and onServiceDisconnected. Each forwarding method
     * checks it before calling out.
     */
    protected ClubService service;

    /**
     * Unlike the ClubService overload further down, this overload only stores the local listener
     * and makes no remote call.
     */
    public void registerCallback(ClubManagerCallback cb) {
        this.callback = cb;
    }

    /**
     * The service reports a link's level here, and it is relayed as onVoicePower.
     */
    @Override
    public void onLinkVolume(AudioLinkInfo info, int volume) {
        if (this.callback != null) {
            this.callback.onVoicePower(info, volume);
        }
    }

    @Override
    public void onSidGet(int sid) {
        // The sender's stream id from the service reaches the callback as onSidGet.
        if (this.callback != null) {
            this.callback.onSidGet(sid);
        }
    }

    @Override
    public void onAudioSendKeepAlive() {
        // The service's keep-alive report reaches the callback as onLinkExpired.
        if (this.callback != null) {
            this.callback.onLinkExpired();
        }
    }

    @Override
    @CallSuper
    public void onServiceConnected(ComponentName name, IBinder binder) {
        // ServiceConnection callbacks arrive on the main thread, so the listener's onServiceReady
        // does too. Subclasses that override this method must call super, or neither the service
        // reference nor the registration is set.
        IKLog.debug(TAG + ".onServiceConnected()");
        // The service must be set before the next line. Otherwise registerCallback would find
        // it null and report the service as unavailable.
        this.service = ClubService.ClubServiceStub.asInterface(binder);
        registerCallback((AudioLinkCallback) this);
        if (callback != null) {
            callback.onServiceReady();
        }
    }

    @Override
    @CallSuper
    public void onServiceDisconnected(ComponentName name) {
        IKLog.debug(TAG + ".onServiceDisconnected()");
        // Unregisters while the reference is still set. On a dead binder the remote call may
        // throw, and registerCallback's catch absorbs that. With these two lines swapped, the
        // unregistration would be reported as an unavailable service instead.
        registerCallback((AudioLinkCallback) null);
        this.service = null;
        if (this.callback != null) {
            this.callback.onServiceLost();
        }
        // With the listener gone, later onServiceUnavailable reports go nowhere until a new
        // listener is registered.
        this.callback = null;
    }

    /**
     * Each forwarding method calls this when no service is bound, so a burst of calls while
     * unbound gives one report per call.
     */
    @CallSuper
    protected void onServiceNotAvailable() {
        IKLog.debug(TAG + ".onServiceNotAvailable()");
        if (this.callback != null) {
            this.callback.onServiceUnavailable();
        }
    }

    @Override
    public void registerCallback(AudioLinkCallback cb) {
        if (service == null) {
            onServiceNotAvailable();
            return;
        }
        try {
            this.service.registerCallback(cb);
        } catch (RemoteException re) {
            IKLog.debug(re.getMessage());
        }
    }

    @Override
    public void showNotification() {
        IKLog.debug(TAG + ".showNotification()");
        if (service == null) {
            onServiceNotAvailable();
            return;
        }
        try {
            this.service.showNotification();
        } catch (RemoteException re) {
            IKLog.debug(re.getMessage());
        }
    }

    @Override
    public void stopForegroundService() {
        IKLog.debug(TAG + ".stopForegroundService()");
        if (service == null) {
            onServiceNotAvailable();
            return;
        }
        try {
            this.service.stopForegroundService();
        } catch (RemoteException re) {
            IKLog.debug(re.getMessage());
        }
    }

    @Override
    public void updateLinks(List<AudioLinkInfo> links, long version) {
        if (service == null) {
            onServiceNotAvailable();
            return;
        }
        try {
            service.updateLinks(links, version);
        } catch (RemoteException re) {
            IKLog.debug(re.getMessage());
        }
    }

    @Override
    public void addReceivers(List<AudioLinkInfo> links, LiveModel liveModel) {
        if (service == null) {
            onServiceNotAvailable();
            return;
        }
        try {
            service.addReceivers(links, liveModel);
        } catch (RemoteException re) {
            IKLog.debug(re.getMessage());
        }
    }

    @Override
    public void setLinkMode(boolean mode) {
        if (service == null) {
            onServiceNotAvailable();
            return;
        }
        try {
            service.setLinkMode(mode);
        } catch (RemoteException re) {
            IKLog.debug(re.getMessage());
        }
    }

    @Override
    public void switchUrls(boolean live) {
        if (service == null) {
            onServiceNotAvailable();
            return;
        }
        try {
            service.switchUrls(live);
        } catch (RemoteException re) {
            IKLog.debug(re.getMessage());
        }
    }


    @Override
    public boolean startSend(String liveId, String sendUrl, int slot) {
        if (service == null) {
            onServiceNotAvailable();
            return false;
        }
        try {
            return service.startSend(liveId, sendUrl, slot);
        } catch (RemoteException re) {
            IKLog.debug(re.getMessage());
        }
        return false;
    }


    @Override
    public boolean isMute() {
        // Reads as muted, not an error, while disconnected (as the service does without a sender).
        if (service == null) {
            onServiceNotAvailable();
            return true;
        }
        try {
            return service.isMute();
        } catch (RemoteException re) {
            IKLog.debug(re.getMessage());
        }
        // The same true is returned when the remote call throws.
        return true;
    }

    @Override
    public void setMute(boolean value) {
        if (service == null) {
            onServiceNotAvailable();
            return;
        }
        try {
            service.setMute(value);
        } catch (RemoteException re) {
            IKLog.debug(re.getMessage());
        }
    }

    @Override
    public void setVolume(float volume) {
        if (service == null) {
            onServiceNotAvailable();
            return;
        }
        try {
            service.setVolume(volume);
        } catch (RemoteException re) {
            IKLog.debug(re.getMessage());
        }
    }

    @Override
    public void setMusicGain(int gain) {
        if (service == null) {
            onServiceNotAvailable();
            return;
        }
        try {
            service.setMusicGain(gain);
        } catch (RemoteException re) {
            IKLog.debug(re.getMessage());
        }
    }

    @Override
    public void setMusicTone(int tone) {
        if (service == null) {
            onServiceNotAvailable();
            return;
        }
        try {
            service.setMusicTone(tone);
        } catch (RemoteException re) {
            IKLog.debug(re.getMessage());
        }
    }

    @Override
    public void setVoiceGain(int gain) {
        if (service == null) {
            onServiceNotAvailable();
            return;
        }
        try {
            service.setVoiceGain(gain);
        } catch (RemoteException re) {
            IKLog.debug(re.getMessage());
        }
    }

    @Override
    public void setVoiceEnvironment(int env) {
        if (service == null) {
            onServiceNotAvailable();
            return;
        }
        try {
            service.setVoiceEnvironment(env);
        } catch (RemoteException re) {
            IKLog.debug(re.getMessage());
        }
    }

    @Override
    public void setAudioEffectParams(String path) {
        if (service == null) {
            onServiceNotAvailable();
            return;
        }
        try {
            service.setAudioEffectParams(path);
        } catch (RemoteException re) {
            IKLog.debug(re.getMessage());
        }
    }

    @Override
    public void playMusic(String music) {
        if (service == null) {
            onServiceNotAvailable();
            return;
        }
        try {
            service.playMusic(music);
        } catch (RemoteException re) {
            IKLog.debug(re.getMessage());
        }
    }

    @Override
    public void resumeMusic(String path) {
        if (service == null) {
            onServiceNotAvailable();
            return;
        }
        try {
            service.resumeMusic(path);
        } catch (RemoteException re) {
            IKLog.debug(re.getMessage());
        }
    }

    @Override
    public void pauseMusic() {
        if (service == null) {
            onServiceNotAvailable();
            return;
        }
        try {
            service.pauseMusic();
        } catch (RemoteException re) {
            IKLog.debug(re.getMessage());
        }
    }

    @Override
    public void stopMusic() {
        if (service == null) {
            onServiceNotAvailable();
            return;
        }
        try {
            service.stopMusic();
        } catch (RemoteException re) {
            IKLog.debug(re.getMessage());
        }
    }

    @Override
    public void stopSendingIfNeeded() {
        if (service == null) {
            onServiceNotAvailable();
            return;
        }
        try {
            service.stopSendingIfNeeded();
        } catch (RemoteException re) {
            IKLog.debug(re.getMessage());
        }
    }

    /**
     * 会话管理器回调
     */
    public interface ClubManagerCallback
            extends AudioLinkSenderController.AudioLinkUserCallBack, AudioLinkSenderController.LinkCallBack, AudioLinkSenderController.SidGetCallback {

        /**
         * Called after the binder is wrapped and registration has been attempted.
         */
        void onServiceReady();

        /**
         * Called on disconnect, just before the listener is dropped.
         */
        void onServiceLost();

        /**
         * Called each time a proxy method runs while no service is bound.
         */
        void onServiceUnavailable();
    }
}
