/*
 * Carries one enabled flag, fixed at construction and read by isEnabled.
 */
package com.quavatro.cyvozo.mechanism.event;

/**
 * 开关事件
 */
public class SwitchEvent {
    private boolean enabled;
    public SwitchEvent(boolean isEnable){
        this.enabled = isEnable;
    }

    public boolean isEnabled(){
        return  enabled;
    }
}
