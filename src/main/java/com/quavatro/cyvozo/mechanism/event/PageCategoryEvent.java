/*
 * Names a destination page and, in the two-argument form, a category; otherwise category stays
 * null.
 */
package com.quavatro.cyvozo.mechanism.event;

public class PageCategoryEvent
{
    public int page;
    public String category;

    public PageCategoryEvent(int page)
    {
        super();
        this.page = page;
    }

    public PageCategoryEvent(int destinationPage, String category)
    {
        super();
        this.page = destinationPage;
        this.category = category;

    }
}
