/*
 * Carries a state code and, in the two-argument form, a user id that otherwise stays 0.
 */
package com.quavatro.cyvozo.mechanism.event;

/**
 * 状态事件
 */
public class StateEvent {
    public int state;
    public int userId;

    public StateEvent(int state) {
        this.state = state;
    }

    public StateEvent(int state, int userId) {
        this.state = state;
        this.userId = userId;
    }

}
