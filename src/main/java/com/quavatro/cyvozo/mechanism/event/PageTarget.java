/*
 * Carries a public page number and an optional category, which the one-argument constructor leaves
 * null.
 */
package com.quavatro.cyvozo.mechanism.event;

public class PageTarget {
    public int page;

    public String category;

    public PageTarget(int page) {
        this.page = page;
    }

    public PageTarget(int page, String category) {
        this.page = page;
        this.category = category;
    }
}
