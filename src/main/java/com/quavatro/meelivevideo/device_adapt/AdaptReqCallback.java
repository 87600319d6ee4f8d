package com.quavatro.meelivevideo.device_adapt;

/** Told when the device adaptation parameters have come from the server, or could not. */
public interface AdaptReqCallback {
    void onAdaptReqSuccess(int code, String result);

    void onAdaptReqFailure(int code, String result);
}
