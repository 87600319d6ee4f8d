/*
 * Carries an int gender set by the constructor and a public text field that starts empty.
 */
package com.quavatro.cyvozo.mechanism.event;

public class GenderEvent {
    public int gender;
    public String text = "";

    public GenderEvent(int gener){
        this.gender= gener;
    }
}
