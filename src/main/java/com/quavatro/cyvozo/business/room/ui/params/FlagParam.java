/*
 * Wraps one boolean flag given to the constructor, publicly writable.
 */
package com.quavatro.cyvozo.business.room.ui.params;

public class FlagParam {
    public boolean flag;

    public FlagParam(boolean flag) {
        this.flag = flag;
    }
}
