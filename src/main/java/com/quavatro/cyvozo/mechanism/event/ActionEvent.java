/*
 * Carries one integer action code, fixed at construction and read through getAction.
 */
package com.quavatro.cyvozo.mechanism.event;

public class ActionEvent {
    private int action;
    public ActionEvent(int action){
        this.action = action;
    }

    public int getAction() {
        return action;
    }
}
