/*
 * Variant of the face gift hint that inflates its own layout and enlarges the head and gift icons
 * to 43dp.
 */
package com.cyvozo.gift.spine.face;

import android.content.Context;
import android.util.AttributeSet;

import com.cyvozo.gift.R;

public class CreaterFaceGiftHintView extends FaceGiftHintView {

    public CreaterFaceGiftHintView(Context context) {
        super(context);
    }

    public CreaterFaceGiftHintView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.gift_face_hint_creater;
    }

    @Override
    protected void initViews() {
        super.initViews();
        // This must come after super.initViews(), which resets size to 33 and sizes the mask;
        // setRect then resizes the mask's drawing area to match.
        size = 43; //43dp
        maskView.setRect(size);
    }
}
