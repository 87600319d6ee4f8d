/*
 * Holds the error code and message of a Weibo share result.
 */
package com.quavatro.cyvozo.mechanism.thirdpart.sinaweibo;

public class ShareResponse {
    public int errorCode;
    public String errorMessage;

    public ShareResponse(int errOk) {
        errorCode = errOk;
    }


}
