package com.quavatro.cyvozo.business.login.event;

/**
 * The result of binding a phone: code 0 is success, else msg tells why not.
 */
public class PhoneBindResultEvent {
    public final int code;
    public final String msg;

    public PhoneBindResultEvent(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }
}
