package com.quavatro.cyvozo.mechanism.event;

import android.os.Bundle;

/**
 * 登录事件
 */
public class LoginEvent {
    public String loginKind;
    public Bundle loginBundle;
    /** The same Bundle under the name the login screen reads. */
    public Bundle bundle;
    /**
     * Keeps the login kind and its Bundle exactly as passed in.
     */
    public LoginEvent(String kind,Bundle bundle){
        this.loginKind = kind;
        this.loginBundle = bundle;
        this.bundle = bundle;
    }
}
