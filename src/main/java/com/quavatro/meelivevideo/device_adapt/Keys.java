package com.quavatro.meelivevideo.device_adapt;

public class Keys {
    /** Which encoder parameters: showing live, short video, screen capture levels 1 and 2. */
    public enum ENC_PARAM_TYPE_ {
        ENC_PARAM_TYPE_SHOW,
        ENC_PARAM_TYPE_SHORT_VIDEO,
        ENC_PARAM_TYPE_SCREEN_CAP_LEV1,
        ENC_PARAM_TYPE_SCREEN_CAP_LEV2
    }
}
