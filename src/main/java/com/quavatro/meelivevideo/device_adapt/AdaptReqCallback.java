package com.quavatro.meelivevideo.device_adapt;

/** Told when the device adaptation parameters have come from the server. */
public interface AdaptReqCallback {
    void onAdaptReqSuccess(int code, String result);
}
