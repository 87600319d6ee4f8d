/*
 * Wraps one nick string given at construction, publicly writable.
 */
package com.quavatro.cyvozo.business.room.ui.params;

public class NickParam {
    public String nick;

    public NickParam(String nick) {
        this.nick = nick;
    }

}
