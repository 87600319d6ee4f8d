/*
 * Declares one setter for each adaptation switch or value, so that each can be forced: boolean
 * setters turn a feature such as beauty, hardware coding, effects, uploads or long video on or
 * off, and int setters pick a resolution level, codec type or encoder mode.
 */
package com.quavatro.meelivevideo.device_adapt;

/**
 * The debug switches of the device adaptation (AdaptConfigMgr.getDebugHelper()): once taken, the
 * adaptation answers from these values instead of the server's.
 */
public interface IDebugHelper {
    void setBeautyForDebug(boolean isOpen);
    void setHardcodeForDebug(boolean isOpen);
    void setMagicForDebug(boolean isOpen);
    void setResolutionLevelForDebug(int level);
    void setReversePlayForDebug(boolean isReversePlay);
    void setVideoFilterForDebug(boolean isVideoFilter);
    void setRecordResolutionForDebug(int level);
    void setLocalUploadForDebug(boolean isLocalUpload);
    void setLocalUploadResolutionForDebug(int level);
    void setRecordCodecTypeForDebug(int type);
    void setLocalUploadCodecTypeForDebug(int type);
    void setBeautyFaceForDebug(boolean isBeautyFace);
    void setAREffectForDebug(boolean isAREffect);
    void setThinFaceForDebug(boolean isThinFace);
    void setRecordSpeedForDebug(boolean isRecordSpeed);
    void setCommonEffectForDebug(boolean isCommonEffect);
    void setServerUploadForDebug(boolean isSupport);
    void setRecordHd(boolean isSupport);
    void setSupportMeisheCaption(boolean support);
    void setSupportMeisheSticker(boolean support);
    void setSupportMeishe(boolean support);
    void setSupportLongVideo(boolean support);
    void setSupportStBeauty(boolean support);
    void setOmxBitrateModeForDebug(int bitrate_mode);
    void setDecodeModeForDebug(int decode_mode);
    void setProfileModeForDebug(int profile_mode);
    /**
     * Sets all encoder values of one ENC_PARAM_TYPE_ in a single call: frame width and height,
     * frame rate, bitrate in kbps, the interval in seconds, and the three bwe bitrates (initial,
     * minimum, maximum).
     */
    void setOmxEncParamforDebug(Keys.ENC_PARAM_TYPE_ params_type, int width, int height, int fps, int bitrate_kbps,
                                int iIntervalSec, int bweInitBitRate, int bweMinBitRate, int bweMaxBitRate);
}
