/*
 * Event carrying an integer change type, stored exactly as passed in.
 */
package com.quavatro.cyvozo.business.imchat.event;

public class IntChangeEvent {
    public int changeType;

    public IntChangeEvent(int changeType) {
        this.changeType = changeType;
    }
}
