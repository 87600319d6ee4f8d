package com.quavatro.cyvozo.mechanism.thirdpart.weixin.listener;

/**
 * Result of one WeChat web API request, told apart by the id the request was made with. A result
 * is the parsed bean; a failure carries nothing more than the id.
 */
public interface JsonRequestListener {
    void onRequestSuccess(Object result, int requestId);

    void onRequestFail(int requestId);
}
