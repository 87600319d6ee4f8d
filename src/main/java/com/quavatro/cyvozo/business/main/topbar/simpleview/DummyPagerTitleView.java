/*
 * Placeholder pager title: a plain View that meets the title interface but ignores every selection
 * and scroll callback, so it draws no text and its state never changes.
 */
package com.quavatro.cyvozo.business.main.topbar.simpleview;

import android.content.Context;
import android.view.View;

import com.quavatro.cyvozo.business.main.topbar.base.PagerTitleView;

public class DummyPagerTitleView extends View implements PagerTitleView {

    public DummyPagerTitleView(Context context) {
        super(context);
    }

    @Override
    public void onSelected(int index, int totalCount) {

    }

    @Override
    public void onDeselected(int index, int totalCount) {

    }

    @Override
    public void onLeave(int index, int totalCount, float leavePercent, boolean leftToRight) {

    }

    @Override
    public void onEnter(int index, int totalCount, float enterPercent, boolean leftToRight) {

    }
}
