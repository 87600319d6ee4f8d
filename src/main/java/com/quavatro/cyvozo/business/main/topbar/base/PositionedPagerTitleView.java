/*
 * Title view that also reports the left, top, right and bottom edges of its content.
 */
package com.quavatro.cyvozo.business.main.topbar.base;

public interface PositionedPagerTitleView extends PagerTitleView {

    int getContentLeft();

    int getContentTop();

    int getContentRight();

    int getContentBottom();
}
