/*
 * Shows a full-screen dialog that offers payment channels for a gift package purchase and reports
 * the chosen channel through PayChannelListener. Callers fill in the title and price with
 * setTitleAndMoney, add one PayItemView per channel with addPayItem, and register a listener. Each
 * item's view id is its icon drawable id, which onClick maps back to a channel name before closing
 * the dialog.
 */
package com.quavatro.cyvozo.business.user.account.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.business.commercial.pay.entity.PaymentMoreShowModel;
import com.quavatro.cyvozo.business.commercial.pay.ui.view.PayItemView;

/**
 * 购买礼包中 弹出的渠道选择框
 */
public class BuyGiftPackageDialog extends Dialog implements View.OnClickListener {

    private TextView titleView;
    private TextView moneyView;
    private ViewGroup payContainer;

    /**
     * Optional callback; when it is null, a channel click still closes the dialog but reports
     * nothing.
     */
    private PayChannelListener listener;

    /**
     * The layout is inflated before the window is resized, so all view fields are set by the time
     * the constructor returns.
     */
    public BuyGiftPackageDialog(@NonNull Context context) {
        super(context, R.style.buygiftpackagedialog);
        this.initViews();
        this.setFullScreen();
    }

    private void setFullScreen() {
        Window dialogWindow = this.getWindow();
        // Both dimensions are set to MATCH_PARENT so the dialog window covers the screen, and taps
        // on the layout's root view are handled like any other click.
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        dialogWindow.setAttributes(lp);
    }

    public void setTitleAndMoney(String title, String money) {
        this.titleView.setText(title);
        // The price gets a yuan sign prefix, so money "6" shows as "￥6".
        this.moneyView.setText("￥" + money);
    }

    public void addPayItem(PaymentMoreShowModel payModel) {
        if (payModel != null) {
            // The last argument is false only for the first item added, while the container is
            // still empty, and true for every later one.
            PayItemView payItemView = new PayItemView(this.getContext(), payModel, this.payContainer.getChildCount() != 0);
            // The icon drawable id doubles as the view id, so onClick can tell channels apart by
            // comparing it against drawable resource ids.
            payItemView.setId(payModel.drawable_icon);
            payItemView.setOnClickListener(this);
            this.payContainer.addView(payItemView);
        }
    }

    private void initViews() {
        this.setContentView(R.layout.dialog_buygiftpackage);

        View rootView = this.findViewById(R.id.giftpackage_root);
        ImageView closeBtn = (ImageView) this.findViewById(R.id.giftpackage_close);
        this.titleView = (TextView) this.findViewById(R.id.giftpackage_title);
        this.moneyView = (TextView) this.findViewById(R.id.giftpackage_money);
        this.payContainer = (ViewGroup) this.findViewById(R.id.giftpackage_paycontainer);

        rootView.setOnClickListener(this);
        closeBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The Alipay and WeChat icon ids map to "alipay" and "weixin"; the root view, the close
        // button or any other item falls through with no callback.
        switch (v.getId()) {
            case R.drawable.charge_view_alipay_icon:
                if (listener != null) {
                    listener.onPayChannelSelected("alipay");
                }
                break;
            case R.drawable.charge_view_wechat_icon:
                if (listener != null) {
                    listener.onPayChannelSelected("weixin");
                }
                break;
        }
        // Every click ends here, so choosing a channel, tapping the background or pressing close
        // all dismiss the dialog.
        this.dismiss();
    }

    public void setOnPayListener(PayChannelListener listener) {
        this.listener = listener;
    }

    public interface PayChannelListener {

        void onPayChannelSelected(String channel);
    }

}
