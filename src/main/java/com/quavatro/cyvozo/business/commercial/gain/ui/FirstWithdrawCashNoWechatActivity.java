/*
 * Single-page screen that shows FirstWithdrawCashNoWechat through initPage with a null ViewParam;
 * onCreate and onDestroy only defer to OnePageSwipebackActivity.
 */
package com.quavatro.cyvozo.business.commercial.gain.ui;

import android.os.Bundle;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.business.commercial.gain.ui.view.FirstWithdrawCashNoWechat;
import com.quavatro.cyvozo.common.widget.base.BufferConfig;
import com.quavatro.cyvozo.common.widget.base.OnePageSwipebackActivity;

/**
 * 第一次提现-绑定微信界面
 */
@BufferConfig(limit = R.color.inke_color_1, bufferSize = 256)
public class FirstWithdrawCashNoWechatActivity extends OnePageSwipebackActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initPage() {
        // No intent extras are read, so the view gets no arguments.
        showView(FirstWithdrawCashNoWechat.class, null);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
