/*
 * A ContinueGiftView subclass that only overrides injectViews, so that its children come from
 * ContinueBarView.createView. Both constructors pass their arguments straight to the base class.
 */
package com.cyvozo.gift.continuegift.ui.view;

import android.content.Context;
import android.util.AttributeSet;

import com.cyvozo.gift.continuebar.ContinueBarView;
import com.cyvozo.gift.continuegift.ContinueGiftView;
import com.cyvozo.gift.continuegift.ContinueGiftListener;

/**
 * @类描述：主播视角的连击显示View
 */
public class CreaterContinueGiftView extends ContinueGiftView {

    public CreaterContinueGiftView(Context context, ContinueGiftListener listener) {
        super(context, listener);
    }

    public CreaterContinueGiftView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * This override of the base class's child-building hook hands this view to
     * ContinueBarView.createView, which fills it.
     */
    @Override
    protected void injectViews() {
        ContinueBarView.createView(this);
    }
}
