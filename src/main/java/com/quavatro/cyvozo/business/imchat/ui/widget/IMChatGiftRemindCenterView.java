/*
 * Linear custom view whose content comes from R.layout.imchat_layout_gift_remind_center, supplied
 * to the base class through getLayoutId; it adds no view setup of its own.
 */
package com.quavatro.cyvozo.business.imchat.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.view.CustomBaseViewLinear;

public class IMChatGiftRemindCenterView extends CustomBaseViewLinear {
    /**
     * Takes the attribute set, which lets layout XML inflation create it.
     */
    public IMChatGiftRemindCenterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.imchat_layout_gift_remind_center;
    }

    @Override
    protected void initViews() {

    }

}
