/*
 * Single-page screen that shows MyGainView through initPage with a null ViewParam; onCreate and
 * onDestroy only defer to OnePageSwipebackActivity.
 */
package com.quavatro.cyvozo.business.commercial.gain.ui;

import android.os.Bundle;

import com.quavatro.cyvozo.business.commercial.gain.ui.view.MyGainView;
import com.quavatro.cyvozo.common.widget.base.OnePageSwipebackActivity;

/**
 * 我的收益
 */
public class MyGainActivity extends OnePageSwipebackActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initPage() {

        showView(MyGainView.class, null);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
