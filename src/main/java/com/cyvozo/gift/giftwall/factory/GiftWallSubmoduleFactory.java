/*
 * Builds each sub-view of the gift wall on demand, gives every built view an id from
 * ViewHelper.generateViewId, and keeps a reference so callers can fetch it again later. Each
 * getter returns null, and each id getter -1, until its create method has run and again after
 * release. Calling a create method a second time replaces the stored view without touching the old
 * one. release detaches the bottom view first and then drops every reference, so the views can be
 * built afresh by another round of create calls.
 */
package com.cyvozo.gift.giftwall.factory;

import android.content.Context;
import android.support.annotation.ColorRes;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.cyvozo.gift.giftwall.bottom.BottomView;
import com.cyvozo.gift.giftwall.bottom.ChatBottomView;
import com.cyvozo.gift.giftwall.bottom.ContinueSendView;
import com.cyvozo.gift.giftwall.bottom.SelectNumView;
import com.cyvozo.gift.giftwall.slider.GiftWallSliderContainer;
import com.cyvozo.gift.giftwall.slider.packers.PackersWallSliderContainer;
import com.cyvozo.gift.giftwall.top.GiftBackPackersView;
import com.cyvozo.gift.giftwall.top.TopView;
import com.cyvozo.gift.util.ViewHelper;

/**
 * 礼物墙各个子模块的创建工厂类
 */

public class GiftWallSubmoduleFactory {
    /**
     * Shared by every view this factory constructs and held for the factory's whole lifetime.
     */
    private final Context context;

    private TopView topView;
    private GiftWallSliderContainer sliderContainer;
    private BottomView bottomView;
    private ContinueSendView continueSendView;
    private SelectNumView selectNumView;
    private GiftBackPackersView giftPackersView;
    private PackersWallSliderContainer packersSliderView;

    public GiftWallSubmoduleFactory(Context context) {
        this.context = context;
    }

    public ViewGroup createTopView(String giftWallType, @ColorRes int bgColor) {
        topView = new TopView(context, giftWallType, bgColor);
        topView.setId(ViewHelper.generateViewId());
        return topView;
    }

    public ViewGroup createGiftSliderView(GiftWallSliderContainer.Builder builder) {
        sliderContainer = builder.build();
        // getSliderViewId returns this id, so it stays fixed for as long as this container is the
        // stored one.
        sliderContainer.setId(ViewHelper.generateViewId());
        return sliderContainer;
    }

    public int getSliderViewId() {
        // -1 stands for no slider: before createGiftSliderView has run or after release.
        return sliderContainer == null ? -1 : sliderContainer.getId();
    }

    public ViewGroup createBottomView(String giftWallType, @ColorRes int bgColor) {
        // Only the exact string gift_wall_chat selects ChatBottomView; any other type, null
        // included, gets the plain BottomView because TextUtils.equals compares null-safely.
        if (TextUtils.equals("gift_wall_chat", giftWallType)) {
            bottomView = new ChatBottomView(context, giftWallType, bgColor);
        } else {
            bottomView = new BottomView(context, giftWallType, bgColor);
        }
        bottomView.setId(ViewHelper.generateViewId());
        return bottomView;
    }

    public int getBottomViewId() {
        // -1 before createBottomView has run or after release.
        return bottomView == null ? -1 : bottomView.getId();
    }

    public ViewGroup createContinueSendView() {
        // A second call replaces continueSendView; the earlier view is neither removed nor
        // detached here.
        continueSendView = new ContinueSendView(context);
        continueSendView.setId(ViewHelper.generateViewId());
        return continueSendView;
    }

    public ViewGroup getTopView() {
        return topView;
    }

    public ViewGroup getGiftSliderView() {
        return sliderContainer;
    }

    public ViewGroup getBottomView() {
        return bottomView;
    }

    public ViewGroup getContinueSendView() {
        return continueSendView;
    }

    /** The bag's slider, laid over the gift slider; shown while the bag tab is chosen. */
    public ViewGroup createPackersSliderView(PackersWallSliderContainer.Builder builder) {
        packersSliderView = builder.build();
        packersSliderView.setId(ViewHelper.generateViewId());
        // GONE at creation, so it takes no layout room until another caller makes it visible.
        packersSliderView.setVisibility(android.view.View.GONE);
        return packersSliderView;
    }

    public ViewGroup getPackersSliderView() {
        return packersSliderView;
    }

    /** The gift / bag tabs above the sliders. */
    public ViewGroup createGiftPackersView() {
        giftPackersView = new GiftBackPackersView(context);
        giftPackersView.setId(ViewHelper.generateViewId());
        return giftPackersView;
    }

    public GiftBackPackersView getGiftPackersView() {
        return giftPackersView;
    }

    /** The list of counts to send at once, hidden until the count button is pressed. */
    public ViewGroup createSelectNumView() {
        selectNumView = new SelectNumView(context);
        selectNumView.setId(ViewHelper.generateViewId());
        selectNumView.setVisibility(android.view.View.GONE);
        return selectNumView;
    }

    public SelectNumView getSelectNumView() {
        return selectNumView;
    }

    /** The wall is torn down: the bottom view lets go of its listeners and every view is dropped. */
    public void release() {
        // resetBottomView has to run before bottomView is nulled, or onDetach would never reach
        // the view.
        resetBottomView();
        topView = null;
        sliderContainer = null;
        bottomView = null;
        continueSendView = null;
        selectNumView = null;
        giftPackersView = null;
        packersSliderView = null;
    }

    /**
     * This detaches the bottom view but keeps the reference, so getBottomView still returns the
     * detached view.
     */
    public void resetBottomView() {
        // The null check makes this a no-op before createBottomView and after release.
        if (bottomView != null) {
            bottomView.onDetach();
        }
    }
}
