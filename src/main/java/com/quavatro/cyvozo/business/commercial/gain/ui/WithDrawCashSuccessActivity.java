/*
 * Shows the withdrawal success page. It passes the intent's "result_data" model and "account"
 * string to WithDrawCashSuccessView, with the account carried in ViewParam.type rather than in
 * extras.
 */
package com.quavatro.cyvozo.business.commercial.gain.ui;

import android.os.Bundle;

import com.quavatro.cyvozo.business.commercial.gain.entity.ConversionMoneyModel;
import com.quavatro.cyvozo.business.commercial.gain.ui.view.WithDrawCashSuccessView;
import com.quavatro.cyvozo.common.widget.ViewParam;
import com.quavatro.cyvozo.common.widget.base.OnePageSwipebackActivity;

public class WithDrawCashSuccessActivity extends OnePageSwipebackActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initPage() {
        // The cast expects a ConversionMoneyModel under "result_data". A missing extra gives null.
        ConversionMoneyModel model = (ConversionMoneyModel)getIntent().getSerializableExtra("result_data");
        String account = getIntent().getStringExtra("account");
        ViewParam param = new ViewParam();
        param.data = model;
        param.type = account;
        showView(WithDrawCashSuccessView.class, param);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
