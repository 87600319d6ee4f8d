/*
 * Holds one public boolean flag that stays false until set.
 */
package com.quavatro.cyvozo.business.room.ui.params;

public class FlagState {
    public boolean flag;
}
