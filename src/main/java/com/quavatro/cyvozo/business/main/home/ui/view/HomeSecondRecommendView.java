/*
 * Full-screen recommendation page made of a title bar and a HomeRecommendSlideView in
 * "home_two_recommend" mode, placed in fl_content. onLoad builds the title bar, which also creates
 * and inserts the slide view. markReady forwards to the slide view, which builds its pages from
 * tags already in HomeRecommendTagStore and opens at the stored current tab.
 */
package com.quavatro.cyvozo.business.main.home.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.utils.AppContexts;
import com.quavatro.cyvozo.common.audio.ViewFactory;
import com.quavatro.cyvozo.common.widget.ViewParam;
import com.quavatro.cyvozo.common.widget.base.CyvoZoBaseActivity;
import com.quavatro.cyvozo.common.widget.base.CyvoZoBaseView;
import com.quavatro.cyvozo.common.widget.view.GlobalTitleBar;
import com.quavatro.cyvozo.mechanism.route.DMGT;

public class HomeSecondRecommendView extends CyvoZoBaseView {
    private GlobalTitleBar titleBar;
    private HomeRecommendSlideView slideView;

    public HomeSecondRecommendView(Context context) {
        super(context);
    }

    public HomeSecondRecommendView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onLoad() {
        super.onLoad();
        setContentView(R.layout.layout_home_second_recommend);
        initTitleBar();
        initListeners();
    }

    private void initTitleBar() {
        titleBar = (GlobalTitleBar) findViewById(R.id.titlebar);
        titleBar.setTitle(AppContexts.getString(R.string.home_recommend_title));
        // The title bar's title view is set to GONE.
        titleBar.setVisibleTitleBarView(View.GONE);
        titleBar.setStyle(0);
        // The back click assumes the context is an CyvoZoBaseActivity. Any other context makes the
        // cast fail.
        titleBar.setOnClick(new GlobalTitleBar.BackClickListener() {
            @Override
            public void onBackClick() {
                ((CyvoZoBaseActivity) getContext()).finish();
            }
        });

        titleBar.setSubTitle(AppContexts.getString(R.string.home_recommend_sub_title));
        titleBar.setSubTitleStyle(getContext(), R.style.user_verify_sub_title);
        // Tapping the subtitle opens the recommendation description screen.
        titleBar.setOnSubTitleClick(() -> DMGT.openRecommendDes(getContext()));

        initSlideView();
    }

    private void initSlideView() {
        ViewParam param = new ViewParam();
        // This type gives the slide view its second layout and HomeRecommendView pages, with no
        // EventBus registration and with the tab strip scrolled to the stored tab.
        param.type = "home_two_recommend";
        param.soucreFrom = "";
        slideView = (HomeRecommendSlideView) ViewFactory.createView(getContext(), HomeRecommendSlideView.class, param);

        FrameLayout contentLayout = (FrameLayout) findViewById(R.id.fl_content);
        contentLayout.addView(slideView);

    }

    private void initListeners() {

    }

    @Override
    public void markReady() {
        super.markReady();
        // slideView is null until onLoad has run.
        if(slideView != null) {
            slideView.markReady();
        }
    }
}
