/*
 * Single-page screen that shows FirstWithdrawCashStepTwo through initPage with a null ViewParam;
 * onCreate and onDestroy only defer to OnePageSwipebackActivity.
 */
package com.quavatro.cyvozo.business.commercial.gain.ui;

import android.os.Bundle;

import com.quavatro.cyvozo.business.commercial.gain.ui.view.FirstWithdrawCashStepTwo;
import com.quavatro.cyvozo.common.widget.base.OnePageSwipebackActivity;

/**
 * 第一次提现-第二步
 */
public class FirstWithdrawCashStepTwoActivity extends OnePageSwipebackActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initPage() {
        showView(FirstWithdrawCashStepTwo.class, null);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
