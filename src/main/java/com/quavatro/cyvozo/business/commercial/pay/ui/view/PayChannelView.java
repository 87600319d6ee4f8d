/*
 * A row view for one payment channel, inflated from charge_view_channel_item into this
 * RelativeLayout. The constructor binds the model's icon and title. Afterwards, setChoice switches
 * the row between its selected and unselected looks, and setViewWidth sizes the inner channel
 * layout.
 */
package com.quavatro.cyvozo.business.commercial.pay.ui.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.business.commercial.pay.entity.PaymentMoreShowModel;

public class PayChannelView extends RelativeLayout {

    private static final String CLASS_TAG = PayChannelView.class.getSimpleName();

    private ImageView iconView;
    private TextView titleView;
    private RelativeLayout channelLayout;

    private Context context = null;

    private PaymentMoreShowModel paymentInfo;
    private ImageView flagView;

    /**
     * showTopLine is accepted but not read here. With a null context nothing is inflated, so the
     * view fields stay null and setChoice or setViewWidth must not be called.
     */
    public PayChannelView(Context context, PaymentMoreShowModel model, boolean showTopLine) {
        super(context);

        if (null == context) {
            return;
        }
        this.context = context;
        this.paymentInfo = model;
        this.initViews(context);
    }

    /**
     * Inflating with this as the root attaches the layout, so the findViewById calls below resolve
     * inside it; the model must be non-null because its fields are read directly.
     */
    private void initViews(Context context) {

        LayoutInflater.from(context).inflate(R.layout.charge_view_channel_item, this);
        channelLayout = (RelativeLayout) findViewById(R.id.rl_channel_item);

        iconView = (ImageView) findViewById(R.id.iv_charge_view_pay_icon);
        titleView = (TextView) findViewById(R.id.tv_charge_view_pay_text);

        iconView.setBackgroundResource(this.paymentInfo.drawable_icon);
        titleView.setText(this.paymentInfo.title);

        flagView = (ImageView)findViewById(R.id.img_charge_flag);
    }

    /**
     * true gives the select background with the flag VISIBLE; false gives the unselect background
     * and GONE, so the flag frees its space.
     */
    public void setChoice(boolean isChoice) {
        if (isChoice) {
            channelLayout.setBackgroundResource(R.drawable.charge_item_select);
            flagView.setVisibility(View.VISIBLE);
        } else {
            channelLayout.setBackgroundResource(R.drawable.charge_item_unselect);
            flagView.setVisibility(View.GONE);
        }
    }

    /**
     * Changes only the width of the existing layout params, e.g. 300 gives a 300 px wide channel
     * layout; calling setLayoutParams again makes the new width take effect on the next layout
     * pass.
     */
    public void setViewWidth(int width){
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) channelLayout.getLayoutParams();
        params.width = width;
        channelLayout.setLayoutParams(params);
    }
}
