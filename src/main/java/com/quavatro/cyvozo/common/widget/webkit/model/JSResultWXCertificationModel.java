package com.quavatro.cyvozo.common.widget.webkit.model;

/**
 * The WeChat authorisation code sent back to the page.
 */
public class JSResultWXCertificationModel {

    public String action;

    public JSResultData data;

    public static class JSResultData {
        public String code;
    }
}
