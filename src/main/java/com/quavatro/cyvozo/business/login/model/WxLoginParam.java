package com.quavatro.cyvozo.business.login.model;

import com.quavatro.cyvozo.business.user.visitor.manager.VisitorManager;

/**
 * What the WeChat sign-in hands to the login request: the platform, the code WeChat gave and the
 * app secret. A visitor's id goes along so the visitor's account is carried over.
 */
public class WxLoginParam {
    private final String platform;
    private final String code;
    private final String secret;

    public WxLoginParam(String platform, String code, String secret) {
        this.platform = platform;
        this.code = code;
        this.secret = secret;
    }

    public String getPlatform() {
        return platform;
    }

    public String getCode() {
        return code;
    }

    public String getSecret() {
        return secret;
    }

    public int getVisitorId() {
        return VisitorManager.getInstance().getVisitorId();
    }
}
