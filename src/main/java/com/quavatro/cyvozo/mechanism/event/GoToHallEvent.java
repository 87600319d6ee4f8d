/*
 * Describes a move to the hall with a required type plus an optional tab index and category. Any
 * field the chosen constructor does not set keeps its default.
 */
package com.quavatro.cyvozo.mechanism.event;

public class GoToHallEvent {

    public int goToHallType;
    /**
     * -1 means no tab was given, and the one-argument constructor leaves it at -1.
     */
    public int hallTab = -1;//默认值-1
    public boolean keepTab = true;
    public String  category = null;


    /**
     * 默认keepTab 为true
     */
    public GoToHallEvent(int goToHallType, int hallTab, String category) {
        this.goToHallType = goToHallType;
        this.hallTab = hallTab;
        this.category = category;
    }

    public GoToHallEvent(int goToHallType) {
        this.goToHallType = goToHallType;
    }
}
