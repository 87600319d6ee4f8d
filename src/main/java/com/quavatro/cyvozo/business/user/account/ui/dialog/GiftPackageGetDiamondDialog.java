/*
 * Shows a centered prompt telling the user how many diamonds a gift package granted, closed by its
 * single button. The constructor inflates the layout and sizes the window, and setContent then
 * fills in the title, the diamond count and the tip text.
 */
package com.quavatro.cyvozo.business.user.account.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.dimens.DensityUtils;

/**
 * 礼包赠送钻石提示框
 */
public class GiftPackageGetDiamondDialog extends Dialog {

    private TextView titleView;
    private TextView numView;
    private TextView tipView;

    public GiftPackageGetDiamondDialog(@NonNull Context context) {
        super(context, R.style.buygiftpackagedialog);
        initViews();
        setupWindow();
    }

    private void initViews() {
        this.setContentView(R.layout.dialog_giftgettip);
        titleView = (TextView) findViewById(R.id.dialog_title);
        numView = (TextView) findViewById(R.id.dialog_num);
        tipView = (TextView) findViewById(R.id.dialog_tip);
        // The only button just dismisses the dialog; nothing is passed back to the caller.
        findViewById(R.id.dialog_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    private void setupWindow() {
        Window dialogWindow = this.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // The width is a fixed 280dp converted to pixels for the device density, and the height
        // follows the content.
        lp.width = DensityUtils.dip2px(getContext(), 280F);
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes(lp);
        dialogWindow.setGravity(Gravity.CENTER);
    }

    public void setContent(String title, String diamondnum, String tip) {
        this.titleView.setText(title);
        // A trailing space is appended to the count, so "100" shows as "100 ".
        this.numView.setText(diamondnum + " ");
        this.tipView.setText(tip);
    }
}
