/*
 * Handles clicks on one first-charge banner page by passing them to RoomVisitorAspect's
 * aroundOnClick. The static join point part is built once when the class loads. Each onClick
 * builds a join point from it and wraps this listener, the view and that join point in a
 * BannerClickClosure. onClickAdvice holds the click body, which opens the page model's link in the
 * owning fragment's activity.
 */
package com.quavatro.cyvozo.business.commercial.pay.ui.view;

import android.view.View;

import com.quavatro.cyvozo.business.commercial.pay.entity.FirstChargeConfModel;
import com.quavatro.cyvozo.business.user.visitor.aspect.RoomVisitorAspect;
import com.quavatro.cyvozo.common.helper.CommonUtils;

import org.aspectj.runtime.reflect.Factory;

class BannerFragment$ViewPagerAdapter$1 implements View.OnClickListener {
	
	/**
	 * Shared by every instance and set by the static block below, so it exists before any onClick
	 * uses it.
	 */
	private static org.aspectj.lang.JoinPoint.StaticPart clickStaticPart;

	static {
		BannerFragment$ViewPagerAdapter$1.initJoinPoints();
	}

	/**
	 * May be null, because createItemView attaches this listener even when the list entry is null.
	 */
	final FirstChargeConfModel firstChargeConfModel;
	final BannerFragment.ViewPagerAdapter adapter;

	BannerFragment$ViewPagerAdapter$1(BannerFragment.ViewPagerAdapter adapter, FirstChargeConfModel firstChargeConfModel) {
		this.adapter = adapter;
		this.firstChargeConfModel = firstChargeConfModel;
	}


	private static void initJoinPoints() {
		Factory factory = new Factory("BannerFragment.java", BannerFragment$ViewPagerAdapter$1.class);
		clickStaticPart = factory.makeSJP("method-execution", factory.makeMethodSig("1",
                "onClick", "com.quavatro.cyvozo.business.commercial.pay.ui.view.BannerFragment$ViewPagerAdapter$1",
                "android.view.View", "v", "", "void"), 262);
	}

	static final void onClickAdvice(BannerFragment$ViewPagerAdapter$1 thiz, android.view.View v, org.aspectj.lang.JoinPoint joinPoint) {
        // A page built from a null entry shows no image and opens nothing when tapped.
        if (thiz.firstChargeConfModel == null) {
            return;
        }
        CommonUtils.openLink(thiz.adapter.owner.getActivity(), thiz.firstChargeConfModel.link, "ticker");

	}



	// The click body runs through the visitor aspect as an around-closure
	@Override
	public void onClick(android.view.View v) {
		org.aspectj.lang.JoinPoint joinPoint = Factory.makeJP(clickStaticPart, this, this, v);

		RoomVisitorAspect.getInstance().aroundOnClick(new BannerClickClosure(new Object[]{this,v,  joinPoint}).linkClosureAndJoinPoint(69648));
	}


}
