/*
 * A BorderView whose initPaint sets no border width, white paint and a 3dp corner radius,
 * converted to pixels.
 */
package com.quavatro.cyvozo.business.room.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.Nullable;
import android.util.AttributeSet;

import com.quavatro.cyvozo.base.ui.dimens.DensityUtils;
import com.quavatro.cyvozo.base.utils.ResourceUtils;

public class WhiteBorderView extends BorderView {
    public WhiteBorderView(Context context) {
        super(context);
    }

    public WhiteBorderView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void initPaint() {
        // The parent's setup runs first so that the values set below override its defaults.
        super.initPaint();
        borderWidth = 0;
        paint.setColor(Color.WHITE);
        cornerRadius = DensityUtils.dp2px(ResourceUtils.getAppContext(), 3.0F);
    }
}
