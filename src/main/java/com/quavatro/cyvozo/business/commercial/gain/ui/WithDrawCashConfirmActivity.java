/*
 * Opens the withdrawal confirmation page. It reads the bound-account model and the amount from the
 * launching intent and hands both to WithDrawCashConfirmView through one ViewParam: the model as
 * data and the amount as a double extra under "money".
 */
package com.quavatro.cyvozo.business.commercial.gain.ui;

import android.os.Bundle;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.business.commercial.gain.entity.ConversionIsBindModel;
import com.quavatro.cyvozo.business.commercial.gain.ui.view.WithDrawCashConfirmView;
import com.quavatro.cyvozo.common.widget.ViewParam;
import com.quavatro.cyvozo.common.widget.base.BufferConfig;
import com.quavatro.cyvozo.common.widget.base.OnePageSwipebackActivity;

/**
 * 提现确认界面
 */
@BufferConfig(limit = R.color.inke_color_1, bufferSize = 256)
public class WithDrawCashConfirmActivity extends OnePageSwipebackActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initPage() {
        ConversionIsBindModel bind_model = (ConversionIsBindModel) getIntent().getSerializableExtra("bind_model");
        // The amount is read as an int extra and widened, for example 50 becomes 50.0. A missing
        // extra, or one stored under another type, gives 0.
        double money = getIntent().getIntExtra("money",0);

        ViewParam param = new ViewParam();
        param.data = bind_model;
        Bundle bd = new Bundle();
        bd.putDouble("money", money);
        param.extras = bd;
        showView(WithDrawCashConfirmView.class,param);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
