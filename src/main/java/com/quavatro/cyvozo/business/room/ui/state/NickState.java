/*
 * Holds one nickname string, stored exactly as passed, null included.
 */
package com.quavatro.cyvozo.business.room.ui.state;

public class NickState {
    public String nick;

    public NickState(String nick) {
        this.nick = nick;
    }
}
