/*
 * Tip view that inflates global_no_net_tip into itself and, when its root is tapped, opens the
 * system settings screen through DMGT. Each constructor passes through to the three-argument one,
 * so initView runs once per instance.
 */
package com.quavatro.cyvozo.business.main.ui.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.mechanism.route.DMGT;

public class NetErrorTipView extends FrameLayout implements View.OnClickListener {
    public NetErrorTipView(@NonNull Context context) {
        this(context, null);
    }

    public NetErrorTipView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NetErrorTipView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        // 初始化视图
        View rootView = LayoutInflater.from(getContext()).inflate(R.layout.global_no_net_tip, this);
        // inflate with this as the root returns this view, so the listener covers the whole tip.
        rootView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        DMGT.openSystemSettings(getContext());
    }
}
