/*
 * Linear header view that gives CustomBaseViewLinear its layout id through getLayoutId and finds
 * the total coin text view in initViews.
 */
package com.quavatro.cyvozo.newcontributor.totalcontributor.view;

import android.content.Context;
import android.widget.TextView;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.common.widget.CustomBaseViewLinear;

public class GiftTotalContributorHeader extends CustomBaseViewLinear {
    private TextView totalCoinText;
    public GiftTotalContributorHeader(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.gift_new_total_contributor_header;
    }

    @Override
    protected void initViews() {
        // Needs the header layout already inflated, or findViewById returns null.
        totalCoinText = (TextView)findViewById(R.id.txt_total_coin);

    }
}
