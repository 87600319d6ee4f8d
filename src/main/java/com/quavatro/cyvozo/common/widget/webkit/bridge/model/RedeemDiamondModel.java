package com.quavatro.cyvozo.common.widget.webkit.bridge.model;

/**
 * "redeemDiamonds": the result of redeeming diamonds on the page; code 0 is success.
 */
public class RedeemDiamondModel {

    public String action;

    public RedeemData data;

    public static class RedeemData {
        public int code = -1;
        public String message;

        public boolean isSuccess() {
            return code == 0;
        }
    }
}
