/*
 * Carries a single page number in a public field.
 */
package com.quavatro.cyvozo.mechanism.event;

/**
 * 页内事件
 */
public class PageEvent {
    public int page;

    public PageEvent(int page){
        this.page = page;
    }
}
