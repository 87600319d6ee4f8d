/*
 * Base result type: errorCode 0 means success, and the no-argument constructor leaves it at 0
 * because int fields default to 0, so such instances report success.
 */
package com.quavatro.cyvozo.business.room.link.msg;

public class SioMessage {
    public String msg;
    public int errorCode;

    public SioMessage(int errorCode, String msg) {
        this.msg = msg;
        this.errorCode = errorCode;
    }

    public SioMessage() {}

    public boolean isSuccess() {
        return errorCode == 0;
    }
}
