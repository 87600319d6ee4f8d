/*
 * Share outcome carrier: errCode comes from the constructor and errMsg is left null.
 */
package com.quavatro.cyvozo.mechanism.thirdpart.sinaweibo;

public class WbBaseResponse {
    public int errCode;

    public String errMsg;

    public WbBaseResponse(int what) {
        errCode = what;
    }
}
