/*
 * Creates a hidden 74dp round "continue sending" button and pins it to the bottom-right corner of
 * the given FrameLayout, 20dp in from both edges. It returns the container that was passed in, not
 * the button. Callers must look up the button by its id and make it visible.
 */
package com.cyvozo.gift.continuebar;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import com.cyvozo.gift.R;
import com.quavatro.cyvozo.base.ui.dimens.DensityUtils;

public class ContinueSendButton {
    public static View addSendButton(FrameLayout root) {
        Context context = root.getContext();

        Button gift_btn_continue_send = new Button(context);
        gift_btn_continue_send.setId(R.id.gift_btn_continue_send);
        gift_btn_continue_send.setGravity(Gravity.CENTER);
        // The button starts GONE, so it takes no space and receives no touches until it is shown.
        gift_btn_continue_send.setVisibility(View.GONE);
        gift_btn_continue_send.setTextColor(ContextCompat.getColor(context, R.color.inke_color_12));
        gift_btn_continue_send.setBackgroundResource(R.drawable.bg_btn_gift_continue_send);
        gift_btn_continue_send.setText(R.string.room_gift_continue_send_default);
        FrameLayout.LayoutParams gift_btn_continue_send_params = new FrameLayout.LayoutParams(0, 0);
        gift_btn_continue_send_params.width = DensityUtils.dp2px(context, 74.0f);
        gift_btn_continue_send_params.height = DensityUtils.dp2px(context, 74.0f);
        gift_btn_continue_send_params.rightMargin = DensityUtils.dp2px(context, 20);
        gift_btn_continue_send_params.bottomMargin = DensityUtils.dp2px(context, 20);
        gift_btn_continue_send_params.gravity = Gravity.RIGHT | Gravity.BOTTOM;
        root.addView(gift_btn_continue_send, gift_btn_continue_send_params);
        return root;
    }
}
