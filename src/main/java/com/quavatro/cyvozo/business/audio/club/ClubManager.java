package com.quavatro.cyvozo.business.audio.club;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.annotation.CallSuper;

import com.quavatro.cyvozo.business.audio.club.msg.AudioLinkInfo;
import com.quavatro.cyvozo.business.audio.link.AudioLinkCallback;
import com.quavatro.cyvozo.business.audio.club.service.ClubService;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;
import com.quavatro.cyvozo.logger.IKLog;

import java.util.List;

/**
 * 会话管理器-代理
 */
public abstract class ClubManager extends AudioLinkCallback.ClubServiceBase implements ClubService, ServiceConnection {
    /**
     * Proxy to the bound ClubService. Every call returns early and reports onServiceNotAvailable
     * while no service is bound, and a RemoteException is only logged, never rethrown.
     */
    public static final String TAG = "ClubManager";
    private ClubManagerCallback callback;

    protected ClubService service;

    /**
     * Only one callback is held, and a new one replaces the old. It is dropped on disconnect, so
     * it must be registered again after a reconnect.
     */
    public void registerCallback(ClubManagerCallback cb) {
        this.callback = cb;
    }

    @Override
    public void onLinkVolumeChanged(AudioLinkInfo info, int volume) {
        if (this.callback != null) {
            this.callback.onVoicePower(info, volume);
        }
    }

    @Override
    public void onLinkSlotChanged(int sid) {
        // A slot change from the service reaches the callback as onSidGet.
        if (this.callback != null) {
            this.callback.onSidGet(sid);
        }
    }

    @Override
    public void onLinkUpdated() {
        // A link update from the service reaches the callback as onLinkExpired.
        if (this.callback != null) {
            this.callback.onLinkExpired();
        }
    }

    @Override
    @CallSuper
    public void onServiceConnected(ComponentName name, IBinder binder) {
        IKLog.debug(TAG + ".onServiceConnected()");
        // The service must be set before the next line. Otherwise setAudioLinkCallback would find
        // it null and report the service as unavailable.
        this.service = ClubService.ClubServiceStub.asInterface(binder);
        // Registers this proxy with the service, so volume, slot and update events start arriving
        // here.
        setAudioLinkCallback((AudioLinkCallback) this);
        if (callback != null) {
            callback.onServiceReady();
        }
    }

    @Override
    @CallSuper
    public void onServiceDisconnected(ComponentName name) {
        IKLog.debug(TAG + ".onServiceDisconnected()");
        // Unregistering happens while the service reference is still set. Once it is nulled, this
        // call would only report unavailability.
        setAudioLinkCallback((AudioLinkCallback) null);
        this.service = null;
        if (this.callback != null) {
            this.callback.onServiceLost();
        }
        // Cleared after onServiceLost, so later onServiceNotAvailable calls notify nobody until
        // registerCallback is called again.
        this.callback = null;
    }

    @CallSuper
    protected void onServiceNotAvailable() {
        IKLog.debug(TAG + ".onServiceNotAvailable()");
        if (this.callback != null) {
            this.callback.onServiceUnavailable();
        }
    }

    @Override
    public void setAudioLinkCallback(AudioLinkCallback cb) {
        // A null service means not yet connected or already disconnected. Callers get
        // onServiceUnavailable instead of an exception.
        if (service == null) {
            onServiceNotAvailable();
            return;
        }
        try {
            this.service.setAudioLinkCallback(cb);
        } catch (RemoteException re) {
            IKLog.debug(re.getMessage());
        }
    }

    @Override
    public void startForeground() {
        IKLog.debug(TAG + ".startForeground()");
        if (service == null) {
            onServiceNotAvailable();
            return;
        }
        try {
            this.service.startForeground();
        } catch (RemoteException re) {
            IKLog.debug(re.getMessage());
        }
    }

    @Override
    public void stopForeground() {
        IKLog.debug(TAG + ".stopForeground()");
        if (service == null) {
            onServiceNotAvailable();
            return;
        }
        try {
            this.service.stopForeground();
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
    public void updateLinkModel(List<AudioLinkInfo> links, LiveModel liveModel) {
        if (service == null) {
            onServiceNotAvailable();
            return;
        }
        try {
            service.updateLinkModel(links, liveModel);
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
    public void setSender(boolean live) {
        if (service == null) {
            onServiceNotAvailable();
            return;
        }
        try {
            service.setSender(live);
        } catch (RemoteException re) {
            IKLog.debug(re.getMessage());
        }
    }


    @Override
    public boolean startSending(String liveId, String sendUrl, int slot) {
        // Returns false both when no service is bound and when the remote call fails, so callers
        // cannot tell the two cases apart.
        if (service == null) {
            onServiceNotAvailable();
            return false;
        }
        try {
            return service.startSending(liveId, sendUrl, slot);
        } catch (RemoteException re) {
            IKLog.debug(re.getMessage());
        }
        return false;
    }


    @Override
    public boolean isLinkActive() {
        // Reports false, not an error, while disconnected.
        if (service == null) {
            onServiceNotAvailable();
            return false;
        }
        try {
            return service.isLinkActive();
        } catch (RemoteException re) {
            IKLog.debug(re.getMessage());
        }
        return false;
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
    public void setGain(int gain) {
        if (service == null) {
            onServiceNotAvailable();
            return;
        }
        try {
            service.setGain(gain);
        } catch (RemoteException re) {
            IKLog.debug(re.getMessage());
        }
    }

    @Override
    public void setTone(int tone) {
        if (service == null) {
            onServiceNotAvailable();
            return;
        }
        try {
            service.setTone(tone);
        } catch (RemoteException re) {
            IKLog.debug(re.getMessage());
        }
    }

    @Override
    public void setMicGain(int gain) {
        if (service == null) {
            onServiceNotAvailable();
            return;
        }
        try {
            service.setMicGain(gain);
        } catch (RemoteException re) {
            IKLog.debug(re.getMessage());
        }
    }

    @Override
    public void setEnvironment(int env) {
        if (service == null) {
            onServiceNotAvailable();
            return;
        }
        try {
            service.setEnvironment(env);
        } catch (RemoteException re) {
            IKLog.debug(re.getMessage());
        }
    }

    @Override
    public void setMusicPath(String path) {
        if (service == null) {
            onServiceNotAvailable();
            return;
        }
        try {
            service.setMusicPath(path);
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
    public void setSoundPath(String path) {
        if (service == null) {
            onServiceNotAvailable();
            return;
        }
        try {
            service.setSoundPath(path);
        } catch (RemoteException re) {
            IKLog.debug(re.getMessage());
        }
    }

    @Override
    public void pausePlayback() {
        if (service == null) {
            onServiceNotAvailable();
            return;
        }
        try {
            service.pausePlayback();
        } catch (RemoteException re) {
            IKLog.debug(re.getMessage());
        }
    }

    @Override
    public void resumePlayback() {
        if (service == null) {
            onServiceNotAvailable();
            return;
        }
        try {
            service.resumePlayback();
        } catch (RemoteException re) {
            IKLog.debug(re.getMessage());
        }
    }

    @Override
    public void stopPlayback() {
        if (service == null) {
            onServiceNotAvailable();
            return;
        }
        try {
            service.stopPlayback();
        } catch (RemoteException re) {
            IKLog.debug(re.getMessage());
        }
    }

    @Override
    public IBinder asBinder() {
        // Null until onServiceConnected has run, and again after a disconnect.
        return service == null ? null : service.asBinder();
    }

    /**
     * 会话管理器回调
     */
    public interface ClubManagerCallback
            extends AudioLinkSenderController.AudioLinkUserCallBack, AudioLinkSenderController.LinkCallBack, AudioLinkSenderController.SidGetCallback {

        void onServiceReady();

        void onServiceLost();

        void onServiceUnavailable();
    }
}
