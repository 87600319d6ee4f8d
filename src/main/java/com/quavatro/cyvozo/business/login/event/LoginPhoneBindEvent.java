package com.quavatro.cyvozo.business.login.event;

/**
 * Whether the phone page is open to bind a phone (true) or to sign in (false).
 */
public class LoginPhoneBindEvent {
    public final boolean isBind;

    public LoginPhoneBindEvent(boolean isBind) {
        this.isBind = isBind;
    }
}
