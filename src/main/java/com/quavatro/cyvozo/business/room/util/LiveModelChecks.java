/*
 * Null-safe predicates over LiveModel fields that classify rooms as linked, multi, resident,
 * audio, game or rotated, plus a builder for audio effect parameter strings. Every predicate
 * returns false for a null model.
 */
package com.quavatro.cyvozo.business.room.util;

import android.text.TextUtils;

import com.quavatro.cyvozo.business.room.link.LinkStateManager;
import com.quavatro.cyvozo.business.shortvideo.helper.VideoPaths;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;

/**
 * 直播间类型判断
 */
public class LiveModelChecks {

    public static boolean isLinked(LiveModel liveModel) {
        return liveModel != null && isLinkEnabled(liveModel.link);
    }

    public static boolean isLinkEnabled(int link) {
        return link == 1;
    }

    public static boolean isLinkOrMulti(LiveModel liveModel){
        // Reads the global LinkStateManager rather than the model's link field, so it is true
        // whenever the current user is linking and the model is non-null.
        return liveModel != null && (LinkStateManager.getInstance().isMineLinking() || liveModel.multi == 1);
    }

    public static boolean isMulti(LiveModel liveModel) {
        return liveModel != null && liveModel.multi == 1;
    }

    public static boolean isNotAudioRoom(LiveModel liveModel) {
        // True when room_id is 400, live_type is "audiolive", or the room is resident (room 600 or
        // "residentlive").
        return liveModel != null && (liveModel.room_id == 400 || "audiolive".equals(liveModel.live_type) || isResidentRoom(liveModel));
    }

    public static boolean isResidentRoom(LiveModel liveModel) {
        return liveModel != null && (liveModel.room_id == 600 || "residentlive".equals(liveModel.live_type));
    }

    public static boolean isGameLive(LiveModel liveModel) {
        return liveModel != null && liveModel.live_type != null && liveModel.live_type.equals("game");
    }

    /**
     * Indexes 0 to 3 select presets that differ only in reverb, reverbvalue and MicBass, each with
     * the voice directory appended as pcmpath; any other index returns null.
     */
    public static String getAudioEffectParams(int i) {
        String mixPath = VideoPaths.getVoiceDir();
        String effectParams = null;
        switch (i) {
        case 0:
            effectParams = "denoise=true&reverb=6&reverbvalue=0&MicBass=0&bright=45" + "&pcmpath=" + mixPath;
            break;
        case 1:
            effectParams = "denoise=true&reverb=6&reverbvalue=0&MicBass=5&bright=45" + "&pcmpath=" + mixPath;
            break;
        case 2:
            effectParams = "denoise=true&reverb=5&reverbvalue=50&MicBass=0&bright=45" + "&pcmpath=" + mixPath;
            break;
        case 3:
            effectParams = "denoise=true&reverb=3&reverbvalue=50&MicBass=0&bright=45" + "&pcmpath=" + mixPath;
            break;

        }
        return effectParams;
    }

    public static boolean isRotated(LiveModel liveModel) {
        return liveModel != null && liveModel.rotate == 1;
    }

    public static String getLiveType(LiveModel live) {
        if (live == null) {
            return "";
        }
        // Falls back to extend_type when live_type is null or empty.
        return !TextUtils.isEmpty(live.live_type) ? live.live_type : live.extend_type;
    }


    public static boolean isMultiLiveModel(LiveModel liveModel) {
        return liveModel != null && liveModel.isMultiLive();
    }

    public static boolean isAudioPal(LiveModel liveModel) {
        // Also requires isNotAudioRoom to hold, so a sub_live_type of "audiopal" alone is not
        // enough.
        return liveModel != null && isNotAudioRoom(liveModel) && TextUtils.equals(liveModel.sub_live_type, "audiopal");
    }

    /**
     * A resident room has its own screen and is not slid to in the video room.
     */
    public static boolean isSpecialLive(LiveModel liveModel) {
        return isResidentRoom(liveModel);
    }

    /**
     * An audio room (room 400 or an audio live) cannot be played in the video room.
     */
    public static boolean isUnsupportedLive(LiveModel liveModel) {
        return isNotAudioRoom(liveModel);
    }
}
