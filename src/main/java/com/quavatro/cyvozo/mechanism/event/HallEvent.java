/*
 * Requests a switch to a hall type, optionally with a tab and a category.
 */
package com.quavatro.cyvozo.mechanism.event;

/**
 * 大厅页面切换事件
 */
public class HallEvent {
    public int hallType;
    public boolean needRefresh = true;
    public int hallTab = -1;
    public String category = null;

    /**
     * This form leaves hallTab at -1, category null and needRefresh true.
     */
    public HallEvent(int goToHallType) {
        hallType = goToHallType;
    }

    public HallEvent(int goToHallType, int hallTab, String category) {
        hallType = goToHallType;
        this.hallTab = hallTab;
        this.category = category;
    }
}
