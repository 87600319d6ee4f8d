/*
 * Carries a single live name string in a public field.
 */
package com.quavatro.cyvozo.mechanism.event;

public class LiveNameEvent {
    public String liveName;

    public LiveNameEvent(String liveName){
        this.liveName = liveName;
    }
}
