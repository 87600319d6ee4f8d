/*
 * Provides the footer of the home recommendation list, which switches between a "loading more"
 * layout and a "finished" layout. The finished layout shows a tip text and, in the no-data states,
 * an icon. Each show method makes the whole footer visible and shows exactly one of the two
 * layouts, while hideAll collapses everything. isFinishShown lets scroll logic tell that a
 * finished state is on screen.
 */
package com.quavatro.cyvozo.business.main.home.ui.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavatro.cyvozo.R;

/**
 * @desc 推荐列表 底部加载更多
 */

public class HomeContentLoadMoreView extends FrameLayout {

    private String tabKey;
    private ViewGroup loadMoreLayout;
    private ViewGroup finishLayout;
    private TextView tipText;
    private ImageView iconView;
    private View emptyView;

    public HomeContentLoadMoreView(@NonNull Context context, String tabkey) {
        super(context);
        tabKey = tabkey;
        this.initViews();
    }



    private void initViews() {
        // inflate attaches the layout to this FrameLayout and returns it, so the later
        // findViewById calls on this search the same tree.
        View rootView = LayoutInflater.from(getContext()).inflate(R.layout.view_home_content_loadmore, this);
        loadMoreLayout = (ViewGroup) rootView.findViewById(R.id.loadmore);
        finishLayout = (ViewGroup) rootView.findViewById(R.id.loadmore_finish);
        tipText = (TextView) findViewById(R.id.tv_finish_tip);
        iconView = (ImageView) findViewById(R.id.iv_icon);
        emptyView = findViewById(R.id.view_empty);
        // The empty view starts hidden, and every finish state keeps it hidden.
        emptyView.setVisibility(GONE);
        // The footer stays fully gone until one of the show methods is called.
        hideAll();
    }

    public void showLoadMore() {
        this.setVisibility(VISIBLE);
        loadMoreLayout.setVisibility(VISIBLE);
        finishLayout.setVisibility(GONE);
    }

    public void showNoMoreData() {
        this.setVisibility(VISIBLE);
        finishLayout.setVisibility(VISIBLE);
        loadMoreLayout.setVisibility(GONE);
        // A fixed message with no icon, used when the list has items but no further pages.
        tipText.setText("没有更多推荐数据了哦～");
        iconView.setVisibility(GONE);
        emptyView.setVisibility(GONE);
    }

    /**
     * Same as showNoMoreData except the caller supplies the text.
     */
    public void showFinishTip(String tip) {
        this.setVisibility(VISIBLE);
        finishLayout.setVisibility(VISIBLE);
        loadMoreLayout.setVisibility(GONE);
        tipText.setText(tip);
        iconView.setVisibility(GONE);
        emptyView.setVisibility(GONE);

    }

    /**
     * Shows the no-data string with the icon visible. showNoDataTip below produces the identical
     * state.
     */
    public void showNoData() {
        this.setVisibility(VISIBLE);
        finishLayout.setVisibility(VISIBLE);
        loadMoreLayout.setVisibility(GONE);
        tipText.setText(R.string.home_result_no_data);
        iconView.setVisibility(VISIBLE);
        emptyView.setVisibility(GONE);
    }

    public void showNoDataTip() {
        this.setVisibility(VISIBLE);
        finishLayout.setVisibility(VISIBLE);
        loadMoreLayout.setVisibility(GONE);
        tipText.setText(R.string.home_result_no_data);
        iconView.setVisibility(VISIBLE);
        emptyView.setVisibility(GONE);
    }

    /**
     * Hides the container and both layouts, but leaves the tip text and icon as they were for the
     * next finish state.
     */
    public void hideAll() {
        this.setVisibility(GONE);
        loadMoreLayout.setVisibility(GONE);
        finishLayout.setVisibility(GONE);
    }

    /**
     * Needs both the container and the finish layout visible, so it is false after hideAll or
     * showLoadMore.
     */
    public boolean isFinishShown() {
        return this.getVisibility() == VISIBLE && finishLayout.getVisibility() == VISIBLE;
    }
}
