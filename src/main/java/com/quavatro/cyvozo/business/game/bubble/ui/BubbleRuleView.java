/*
 * Shows the bubble game rules as one block of text taken from the presenter, over a layer that
 * catches touches meant for views below. Loading is synchronous: getRuleData reads the text
 * straight from the presenter. When no presenter is set, it shows an empty view that retries when
 * tapped. Back clicks go to the listener passed to setClickListener.
 */
package com.quavatro.cyvozo.business.game.bubble.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.utils.android.ClickFilter;
import com.quavatro.cyvozo.business.game.bubble.presenter.IGameBubblePresenter;
import com.quavatro.cyvozo.common.widget.CustomBaseViewLinear;
import com.quavatro.cyvozo.common.widget.InkeLoadingView;

public class BubbleRuleView extends CustomBaseViewLinear implements View.OnClickListener {
    private InkeLoadingView loadingView;

    private View emptyView;
    private IGameBubblePresenter presenter;
    private View.OnClickListener clickListener;
    private TextView ruleText;

    public BubbleRuleView(Context context) {
        super(context);
    }

    public BubbleRuleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BubbleRuleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_game_bubble_rule;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void initViews() {
        setOnTouchListener((v, event) -> {
            // 罩子避免下层页面响应
            return true;
        });

        this.findViewById(R.id.bubble_rule_back).setOnClickListener(this);

        loadingView = (InkeLoadingView) findViewById(R.id.inke_loading);

        emptyView = findViewById(R.id.list_emptyview);
        emptyView.setOnClickListener(this);

        ruleText = (TextView) findViewById(R.id.tv_content);
    }

    @Override
    public void onClick(View v) {
        // Rapid repeated taps are ignored before the switch.
        if (!ClickFilter.isFastClick(v))
            switch (v.getId()) {
                case R.id.bubble_rule_back:
                    if (clickListener != null) {
                        clickListener.onClick(v);
                    }
                    break;
                case R.id.list_emptyview:
                    getRuleData();
                    break;
                default:
                    break;

            }
    }

    public void setClickListener(View.OnClickListener onClickListener) {
        clickListener = onClickListener;
    }

    /**
     * Public way to refresh the rule text; set the presenter first, or only the empty view
     * appears.
     */
    public void reloadRule() {
        getRuleData();
    }

    /**
     * Without a presenter it stops the spinner and shows the empty view. With a presenter, the
     * spinner is shown and hidden again at once, because getRuleDesc returns the text directly.
     */
    private void getRuleData() {
        if (presenter == null) {
            loadingView.hideLoading();
            emptyView.setVisibility(VISIBLE);
        } else {
            loadingView.showLoading();
            emptyView.setVisibility(GONE);

            loadingView.hideLoading();
            if (ruleText != null) {
                ruleText.setText(presenter.getRuleDesc());
            }
        }
    }

    public void setPresenter(IGameBubblePresenter present) {
        presenter = present;
    }

}
