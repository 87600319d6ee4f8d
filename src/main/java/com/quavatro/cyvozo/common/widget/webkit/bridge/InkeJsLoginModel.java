package com.quavatro.cyvozo.common.widget.webkit.bridge;

/**
 * The page asks for a login ("webNeedLogin"); data.url is the page to load once logged in.
 */
public class InkeJsLoginModel {

    public String action;

    public LoginData data;

    public static class LoginData {
        public String url;
    }
}
