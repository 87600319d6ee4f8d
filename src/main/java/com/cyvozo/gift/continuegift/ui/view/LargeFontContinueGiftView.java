/*
 * A ContinueGiftView subclass whose only override, injectViews, fills this view through
 * GiftContinueViewBuilder. Both constructors forward unchanged to the base class.
 */
package com.cyvozo.gift.continuegift.ui.view;

import android.content.Context;
import android.util.AttributeSet;

import com.cyvozo.gift.continuebar.GiftContinueViewBuilder;
import com.cyvozo.gift.continuegift.ContinueGiftView;
import com.cyvozo.gift.continuegift.ContinueGiftListener;

/**
 * @类描述：大字体模式下的连击显示
 */

public class LargeFontContinueGiftView extends ContinueGiftView {

    public LargeFontContinueGiftView(Context context, ContinueGiftListener mContinueGiftViewListener) {
        super(context, mContinueGiftViewListener);
    }

    public LargeFontContinueGiftView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * This is the one difference from CreaterContinueGiftView: children come from
     * GiftContinueViewBuilder.buildContinueView, not ContinueBarView.
     */
    @Override
    protected void injectViews() {
        GiftContinueViewBuilder.buildContinueView(this);
    }
}
