/*
 * Keeps this client's audio link state in step with a room status snapshot, and switches the
 * device's audio routing for linked-mic calls. syncLinkState acts only when the given live matches
 * the one held by AudioUserLinkMicManager. It first pushes the mute flag, then rebuilds the own
 * and remote links from the snapshot unless the manager reports it is sending, and finally stores
 * the snapshot version. The three routing methods each fetch the system AudioManager from the app
 * context and do nothing when it is null.
 */
package com.quavatro.cyvozo.business.audio.link;

import android.content.Context;
import android.media.AudioManager;

import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.base.utils.collection.CollectionUtils;
import com.quavatro.cyvozo.business.room.entity.live.LiveStatModel;
import com.quavatro.cyvozo.business.room.link.entity.LiveLinkModel;
import com.quavatro.cyvozo.common.helper.StringUtils;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;
import com.quavatro.cyvozo.mechanism.user.UserManager;

import java.util.List;

/**
 * 音乐连麦的辅助类, 主要是共用的静态函数类
 * <p>
 * 需要提供的有:
 * <p>
 * 设置喇叭模式
 * <p>
 * 设置耳机模式
 */
public class AudioLinkHelper {

    public static volatile boolean linkEnabled = true;

    /**
     * liveStat is read without a null check once the live ids match, so callers must pass a
     * non-null snapshot whenever liveModel is non-null.
     */
    public static void syncLinkState(LiveStatModel liveStat, LiveModel liveModel) {
        if (liveModel == null) {
            return;
        }
        LiveModel model = AudioUserLinkMicManager.getInstance().getLiveModel();
        // A snapshot for a different live, or one arriving when the manager holds no live or a
        // blank id, is ignored entirely, version included.
        if (model == null || StringUtils.isBlank(model.id) || !model.id.equals(liveModel.id)) {
            return;
        }
        //连麦是否静音状态同步
        AudioUserLinkMicManager.getInstance().applyMuteState(liveStat.mute);

        List<LiveLinkModel> linkModels = liveStat.mker;
        // While sending, the per-link loop is skipped, but the mute flag above and the version
        // below are still applied.
        if (!CollectionUtils.isEmpty(linkModels) && !AudioUserLinkMicManager.getInstance().isSending()) {
            int N = linkModels.size();
            for (int i = 0; i < N; i++) {
                LiveLinkModel m = linkModels.get(i);
                // The entry for the current user becomes this client's own link. Every other entry
                // with a user is restored as a remote link, with its mute flag.
                if (m.user != null && m.user.id == UserManager.getInstance().getUid()) {//有连麦用户是自己
                    AudioUserLinkMicManager.getInstance().onLinkModel(m);
                } else if (m.user != null) {
                    AudioUserLinkMicManager.getInstance().onLinkRestored(m, liveModel, liveStat.version);
                    AudioUserLinkMicManager.getInstance().onUserMuted(m.user.id, m.mute);
                }
            }
        }
        // Stored even when the link list is empty or was skipped.
        AudioUserLinkMicManager.getInstance().setVersion(liveStat.version);
    }

    /**
     * 设置音频启用喇叭模式
     *
     * @param isOnSpeaker 是否启用喇叭
     */
    public static void enableSpeakerMode(boolean isOnSpeaker) {
        // Turns the speakerphone on or off and also puts the device in communication mode;
        // setSpeakerphone changes only the route and leaves the mode alone.
        AudioManager audioManager = (AudioManager) ResourceUtils.getAppContext().getSystemService(Context.AUDIO_SERVICE);
        if (audioManager != null) {
            audioManager.setSpeakerphoneOn(isOnSpeaker);
            audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
        }

    }

    /**
     * 连麦时候是否开启
     */
    public static void setSpeakerphone(boolean isOnSpeaker) {
        AudioManager audioManager = (AudioManager) ResourceUtils.getAppContext().getSystemService(Context.AUDIO_SERVICE);
        if (audioManager != null) {
            audioManager.setSpeakerphoneOn(isOnSpeaker);
        }
    }

    /**
     * 恢复音频播放状态
     */
    public static void resetAudioMode() {
        AudioManager audioManager = (AudioManager) ResourceUtils.getAppContext().getSystemService(Context.AUDIO_SERVICE);
        if (audioManager != null) {
            audioManager.setSpeakerphoneOn(false);
            // Reverses enableSpeakerMode: speaker off and back to normal mode.
            audioManager.setMode(AudioManager.MODE_NORMAL);
        }
    }

}
