package com.cyvozo.gift.giftwall.factory;

import android.content.Context;
import android.support.annotation.ColorRes;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.cyvozo.gift.giftwall.bottom.BottomView;
import com.cyvozo.gift.giftwall.bottom.ChatBottomView;
import com.cyvozo.gift.giftwall.bottom.ContinueSendView;
import com.cyvozo.gift.giftwall.slider.GiftWallSliderContainer;
import com.cyvozo.gift.giftwall.top.TopView;
import com.cyvozo.gift.util.ViewHelper;

/**
 * 礼物墙各个子模块的创建工厂类
 */

public class GiftWallSubmoduleFactory {
    private final Context context;

    private TopView topView;
    private GiftWallSliderContainer sliderContainer;
    private BottomView bottomView;
    private ContinueSendView continueSendView;

    public GiftWallSubmoduleFactory(Context context) {
        this.context = context;
    }

    /**
     * Each create call builds a new view and replaces the stored reference, so the getters return
     * only the most recent one.
     */
    public ViewGroup createTopView(String giftWallType, @ColorRes int bgColor) {
        topView = new TopView(context, giftWallType, bgColor);
        // A generated id lets other views refer to this one; the id getters return -1 until the
        // matching view is created.
        topView.setId(ViewHelper.generateViewId());
        return topView;
    }

    public ViewGroup createSliderContainer(GiftWallSliderContainer.Builder builder) {
        sliderContainer = builder.build();
        sliderContainer.setId(ViewHelper.generateViewId());
        return sliderContainer;
    }

    public int getSliderContainerId() {
        return sliderContainer == null ? -1 : sliderContainer.getId();
    }

    public ViewGroup createBottomView(String giftWallType, @ColorRes int bgColor) {
        // Only the exact type "gift_wall_chat" gets the chat variant; null or any other value gets
        // the plain BottomView.
        if (TextUtils.equals("gift_wall_chat", giftWallType)) {
            bottomView = new ChatBottomView(context, giftWallType, bgColor);
        } else {
            bottomView = new BottomView(context, giftWallType, bgColor);
        }
        bottomView.setId(ViewHelper.generateViewId());
        return bottomView;
    }

    public int getBottomViewId() {
        return bottomView == null ? -1 : bottomView.getId();
    }

    public ViewGroup createContinueSendView() {
        continueSendView = new ContinueSendView(context);
        continueSendView.setId(ViewHelper.generateViewId());
        return continueSendView;
    }

    public ViewGroup getTopView() {
        return topView;
    }

    public ViewGroup getSliderContainer() {
        return sliderContainer;
    }

    public ViewGroup getBottomView() {
        return bottomView;
    }

    public ViewGroup getContinueSendView() {
        return continueSendView;
    }

    /**
     * This releases the bottom view but keeps the reference, so getBottomView still returns the
     * released view.
     */
    public void resetBottomView() {
        if (bottomView != null) {
            bottomView.release();
        }
    }
}
