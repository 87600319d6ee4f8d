/*
 * Large-text variant of the face gift hint: it inflates its own layout and enlarges the head and
 * gift icons to 50dp.
 */
package com.cyvozo.gift.spine.face;

import android.content.Context;
import android.util.AttributeSet;

import com.cyvozo.gift.R;

/**
 * 礼物显示大号
 */

public class LargeFontFaceGiftHintView extends FaceGiftHintView {
    public LargeFontFaceGiftHintView(Context context) {
        super(context);
    }

    public LargeFontFaceGiftHintView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.gift_face_hint_largefont;
    }

    @Override
    protected void initViews() {
        super.initViews();
        // This must follow super.initViews(), which sets size to 33; setRect then resizes the mask
        // to 50dp.
        size = 50; //50dp
        maskView.setRect(size);
    }

}
