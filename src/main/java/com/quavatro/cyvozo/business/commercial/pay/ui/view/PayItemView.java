/*
 * A payment row view inflated from charge_view_pay_item. The constructor binds the model's icon
 * and title and shows the top divider line only when asked. setContent then shows or hides the
 * optional content text.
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

public class PayItemView extends RelativeLayout {

    private View bgLine = null;
    private ImageView iconView = null;
    private TextView titleView = null;
    private TextView contentView = null;
    private boolean showTopLine = false;
    private Context context = null;
    private PaymentMoreShowModel paymentInfo;

    public PayItemView(Context context, PaymentMoreShowModel model, boolean showTopLine) {
        super(context);

        // A null context skips inflation, which leaves the view fields null for setContent.
        if (null == context) {
            return;
        }
        this.context = context;
        this.paymentInfo = model;
        this.showTopLine = showTopLine;
        this.initViews(context);
    }

    private void initViews(Context context) {
        LayoutInflater.from(context).inflate(R.layout.charge_view_pay_item, this);

        bgLine = findViewById(R.id.charge_view_inke_bg_line);
        iconView = (ImageView) findViewById(R.id.iv_charge_view_pay_icon);
        titleView = (TextView) findViewById(R.id.tv_charge_view_pay_text);
        contentView = (TextView) findViewById(R.id.tv_charge_view_pay_content);


        // Only ever sets VISIBLE; when showTopLine is false, the line keeps whatever visibility
        // the layout gives it.
        if (this.showTopLine) {
            this.bgLine.setVisibility(View.VISIBLE);
        }

        iconView.setBackgroundResource(this.paymentInfo.drawable_icon);
        titleView.setText(this.paymentInfo.title);
    }

    /**
     * A null or empty string hides the text with GONE, e.g. "" gives GONE, while "abc" gives
     * VISIBLE; the text is set either way.
     */
    public void setContent(String content) {

        if (content != null && !content.isEmpty()) {
            this.contentView.setVisibility(View.VISIBLE);
        } else {
            this.contentView.setVisibility(View.GONE);
        }

        this.contentView.setText(content);
    }
}
