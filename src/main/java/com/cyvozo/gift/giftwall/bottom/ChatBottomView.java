/*
 * Chat variant of the gift wall bottom bar. It recolours the balance, charge and exchange texts
 * pink, swaps in chat drawables for the buttons, icon and arrows, and keeps the exchange button
 * hidden after every balance update. Everything else comes from BottomView.
 */
package com.cyvozo.gift.giftwall.bottom;

import android.content.Context;
import android.graphics.Color;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvozo.gift.R;

public class ChatBottomView extends BottomView {

    public ChatBottomView(Context context, String giftWallType, int bgColor) {
        super(context, giftWallType, bgColor);
    }

    @Override
    protected void initViews() {
        // super.initViews must run first, because it binds every view field used below.
        super.initViews();
        int color = Color.parseColor("#FF6793");
        accountBalanceText.setTextColor(color);
        starlightText.setTextColor(color);
        chargeButton.setBackgroundResource(R.drawable.bg_shape_giftwall_btn);
        exchangeButton.setBackgroundResource(R.drawable.bg_shape_chat_giftwall_btn);
        firstChargeIcon.setImageResource(R.drawable.icon_gift_chat);
        ((ImageView) findViewById(R.id.iv_charge_arrow)).setImageResource(R.drawable.pay_arrow);
        ((ImageView) findViewById(R.id.iv_excharge_arrow)).setImageResource(R.drawable.pay_arrow);
        chargeText.setTextColor(color);
        ((TextView) findViewById(R.id.tv_excharge)).setTextColor(color);
    }

    @Override
    public void updateBalance(String accountGold, String accountStarLight, double black_diamond) {
        super.updateBalance(accountGold, accountStarLight, black_diamond);
        // Runs after the parent has set the exchange button's visibility from black_diamond, so
        // the button ends up hidden whatever the balance.
        exchangeButton.setVisibility(GONE);
    }
}
