/*
 * Wraps one public, mutable int page number set by the constructor.
 */
package com.quavatro.cyvozo.mechanism.event;

public class PageIndex {
    public int page;

    public PageIndex(int page) {
        this.page = page;
    }
}
