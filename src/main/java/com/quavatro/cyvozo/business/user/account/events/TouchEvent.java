/*
 * Carries one boolean, touched, set when the event is constructed.
 */
package com.quavatro.cyvozo.business.user.account.events;

public class TouchEvent {

    public boolean touched;

    public TouchEvent(boolean touched){
        this.touched = touched;
    }
}
