/*
 * Plays room-entry effects like EnterRoomEffectsView, but with its own layout and a larger caption
 * paint. EnterRoomEffectsManager creates this view for mode 1.
 */
package com.cyvozo.gift.enterroom;

import android.content.Context;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.cyvozo.gift.R;
import com.quavatro.cyvozo.base.ui.dimens.DensityUtils;

/**
 * 入房特效
 */
public class LargeFontEnterRoomEffectsView extends EnterRoomEffectsView {
    public LargeFontEnterRoomEffectsView(Context context) {
        super(context);
    }

    @Override
    protected void initViews() {
        // The base setup runs first, so the text size set here replaces whatever size the base
        // view chose.
        super.initViews();
        // The caption is drawn at 27sp, against 24 in the plain view.
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 27f,
                getResources().getDisplayMetrics()));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.gift_layout_enter_room_effects_large_font;
    }
}
