/*
 * Single-page screen that shows ConversionListView, passing it two values read from the launching
 * intent. onCreate and onDestroy only defer to OnePageSwipebackActivity, so all setup happens in
 * initPage.
 */
package com.quavatro.cyvozo.business.commercial.gain.ui;

import android.os.Bundle;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.business.commercial.gain.ui.view.ConversionListView;
import com.quavatro.cyvozo.common.widget.ViewParam;
import com.quavatro.cyvozo.common.widget.base.BufferConfig;
import com.quavatro.cyvozo.common.widget.base.OnePageSwipebackActivity;

/**
 * 兑换列表界面
 */
@BufferConfig(limit = R.color.inke_color_1, bufferSize = 256)
public class ConversionListActivity extends OnePageSwipebackActivity {
    private static final String logTag = ConversionListActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initPage() {
        // POINT defaults to 0 and TYPE is null when absent; both go into a ViewParam as index and
        // type, which ConversionListView receives.
        int pointNum = getIntent().getIntExtra("POINT", 0);
        String type = getIntent().getStringExtra("TYPE");
        ViewParam vp = new ViewParam();
        vp.index = pointNum;
        vp.type = type;
        showView(ConversionListView.class, vp);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
