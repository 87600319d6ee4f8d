/*
 * Event object that carries one public visible flag, set at construction.
 */
package com.quavatro.cyvozo.business.room.roompk.event;

/**
 * PK是否显示isVisible
 */
public class PkVisibility {

    public boolean visible;

    public PkVisibility(boolean visible) {
        this.visible = visible;
    }
}
