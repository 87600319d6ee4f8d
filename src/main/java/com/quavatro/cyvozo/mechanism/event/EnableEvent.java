/*
 * Holds one boolean that is fixed at construction and read only through getEnable.
 */
package com.quavatro.cyvozo.mechanism.event;

public class EnableEvent {

    private boolean enable;

    public EnableEvent(boolean isEnable){
        enable = isEnable;
    }

    public boolean getEnable(){
        return enable;
    }
}
