/*
 * Vertical header of the gift wall with two containers: one for the experience bar and one for a
 * selected-gift view supplied by the caller. The bar is created once in the constructor and
 * hidden; the bar itself shows or hides it when its data arrives. Experience updates and gift
 * choices are passed on to the bar. Attaching a selected-gift view hides its container, so the
 * caller must show it through setSelectGiftViewVisibility.
 */
package com.cyvozo.gift.giftwall.top;

import android.content.Context;
import android.support.annotation.ColorRes;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.cyvozo.gift.R;
import com.cyvozo.gift.giftwall.delegate.model.GiftModel;
import com.cyvozo.gift.giftwall.top.expbar.ExpModel;
import com.cyvozo.gift.giftwall.top.expbar.GiftWallExpBarView;

/**
 * 礼物页面顶部 View
 * <p>
 * 经验条和当前所选的礼物所在的 View
 */
public class TopView extends LinearLayout {

    private FrameLayout expViewContainer;
    private FrameLayout topViewContainer;
    private GiftWallExpBarView expBarView;
    private String giftWallType;

    public TopView(Context context, String giftWallType, @ColorRes int bgColor) {
        super(context);
        this.giftWallType = giftWallType;
        // A colour resource id of zero or below falls back to the default gift-wall background.
        this.setBackgroundResource(bgColor > 0 ? bgColor : R.color.business_giftwall_color);
        initView(context);
    }


    private void initView(Context context) {
        this.setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.refactor_layout_giftwall_top, this, true);
        expViewContainer = (FrameLayout) findViewById(R.id.gift_wall_exp_view_container);
        topViewContainer = (FrameLayout) findViewById(R.id.gift_wall_top_view_container);
        initExpBar(context);
    }

    private void initExpBar(Context context) {
        // 初始化经验条
        if (expBarView == null) {
            expBarView = new GiftWallExpBarView(context, this.giftWallType);
        }
        // The bar starts hidden; GiftWallExpBarView.showExp makes it visible once data with a
        // visible exp_bar flag arrives.
        expBarView.setVisibility(GONE);
        // Removing first keeps the bar from being added twice, since addView on a view that
        // already has a parent throws IllegalStateException.
        expViewContainer.removeView(expBarView);
        expViewContainer.addView(expBarView);
    }

    public void updateExp(ExpModel expModel) {
        if (expBarView != null) {
            expBarView.refreshExp(expModel);
        }
    }


    public void attachSelectGiftView(View selectGiftView) {
        if (selectGiftView != null) {
            ViewGroup parent = (ViewGroup) selectGiftView.getParent();
            if (parent != null) {
                // This clears every child of the old parent, not just this view. The view then has
                // no parent, so the addView below does not throw.
                parent.removeAllViews();
            }
            topViewContainer.removeView(selectGiftView);
            topViewContainer.addView(selectGiftView);
            // The slot is hidden right after attaching; only setSelectGiftViewVisibility can show
            // it again.
            topViewContainer.setVisibility(GONE);
        }
    }

    public void hideSelectGiftView() {
        if (topViewContainer != null) {
            topViewContainer.setVisibility(GONE);
        }
    }


    public void setSelectGiftViewVisibility(int visibility) {
        if (topViewContainer != null) {
            topViewContainer.setVisibility(visibility);
        }
    }

    public void updateChosenGift(GiftModel gift, boolean isChoose) {
        // A null gift is ignored, which matters because GiftWallExpBarView.updateChosenGift reads
        // gift.exp without a null check.
        if (gift != null) {
            if (expBarView != null) {
                expBarView.updateChosenGift(gift, isChoose);
            }
        }
    }
}
