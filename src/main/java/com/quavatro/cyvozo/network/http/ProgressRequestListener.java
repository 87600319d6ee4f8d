package com.quavatro.cyvozo.network.http;

/**
 * Body progress, plus the failure of the request that carries the body.
 */
public interface ProgressRequestListener extends ProgressListener {
    void onError(Object request, Throwable throwable);
}
