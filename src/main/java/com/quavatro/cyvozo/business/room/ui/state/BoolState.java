/*
 * Holds a single public boolean flag, set at construction and changeable later.
 */
package com.quavatro.cyvozo.business.room.ui.state;

public class BoolState {
    public boolean flag;

    public BoolState(boolean f) {
        this.flag = f;
    }
}
