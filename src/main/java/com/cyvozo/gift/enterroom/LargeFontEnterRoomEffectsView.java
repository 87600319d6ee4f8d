package com.cyvozo.gift.enterroom;

import android.content.Context;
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
        super.initViews();
        // setTextSize(float) is in sp, so this is 27sp against 17sp in the creator view.
        contentText.setTextSize(27f);
        nickText.setTextSize(27f);

        // These casts require contentView in a RelativeLayout and contentText in a LinearLayout
        // inside the layout from getLayoutId.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) contentView.getLayoutParams();
        layoutParams.leftMargin = DensityUtils.dp2px(getContext(), 10.5f);
        contentView.setLayoutParams(layoutParams);

        LinearLayout.LayoutParams room_txt_layoutParams = (LinearLayout.LayoutParams) contentText.getLayoutParams();
        room_txt_layoutParams.leftMargin = DensityUtils.dp2px(getContext(), 6f);
        contentText.setLayoutParams(room_txt_layoutParams);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.gift_layout_enter_room_effects_large_font;
    }
}
