/*
 * Opens the withdrawal history page and forwards the intent's "TYPE" string extra to
 * WithDrawHistoryView as ViewParam.type. The lifecycle overrides only call the base class.
 */
package com.quavatro.cyvozo.business.commercial.gain.ui;

import android.os.Bundle;

import com.quavatro.cyvozo.business.commercial.gain.ui.view.WithDrawHistoryView;
import com.quavatro.cyvozo.common.widget.ViewParam;
import com.quavatro.cyvozo.common.widget.base.OnePageSwipebackActivity;

public class WithDrawHistoryActivity extends OnePageSwipebackActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initPage() {
        // A missing extra leaves type null.
        String type = getIntent().getStringExtra("TYPE");
        ViewParam param = new ViewParam();
        param.type = type;
        showView(WithDrawHistoryView.class,param);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
