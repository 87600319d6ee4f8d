package com.quavatro.meelivevideo.device_adapt;

/** The answer of an adaptation request (IHttpHelper): the body on HTTP 200, else the code. */
public interface IHttpEventCallback {
    void onSuccess(String result);

    void onFailed(int errcode, String msg);
}
