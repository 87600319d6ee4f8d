package com.quavatro.cyvozo.mechanism.event;

import android.os.Bundle;

/**
 * 登录事件
 */
public class LoginEvent {
    public String loginKind;
    public Bundle loginBundle;
    /**
     * Keeps the login kind and its Bundle exactly as passed in.
     */
    public LoginEvent(String kind,Bundle bundle){
        this.loginKind = kind;
        this.loginBundle = bundle;
    }
}
