/*
 * Click listener that closes its owning GiftTotalContributorActivity, but passes each click
 * through RoomVisitorAspect's around advice first. onClick builds a join point from the static
 * part, packs listener, view and point into an ActivityFinishClosure and hands it to the aspect.
 * The activity finishes only if that closure is run, which calls finishActivity.
 */
package com.quavatro.cyvozo.newcontributor.totalcontributor.activity;

import android.view.View;

import com.quavatro.cyvozo.business.user.visitor.aspect.RoomVisitorAspect;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

class GiftTotalContributorActivity$1 implements View.OnClickListener {
	private static JoinPoint.StaticPart clickStaticPart;
	
	final GiftTotalContributorActivity activity;

	private static void initJoinPoints() {
		Factory factoryForUse = new Factory("GiftTotalContributorActivity.java", GiftTotalContributorActivity$1.class);
		clickStaticPart = factoryForUse.makeSJP("method-execution", factoryForUse.makeMethodSig("1", "onClick", "com.quavatro.cyvozo.newcontributor.totalcontributor.activity.GiftTotalContributorActivity$1", "android.view.View", "v", "", "void"), 63);
	}
	
	GiftTotalContributorActivity$1(GiftTotalContributorActivity activity) {this.activity = activity;}

	@Override
	public void onClick(View v) {
		JoinPoint point = Factory.makeJP(clickStaticPart, this, this, v);
		RoomVisitorAspect.getInstance()
				.aroundOnClick(new ActivityFinishClosure(new Object[]{this, v, point}).linkClosureAndJoinPoint(69648));
		return;
	}
	
	/**
	 * Static, with the listener passed in, so the closure can call it; the view and join point are
	 * not read here.
	 */
	static final void finishActivity(GiftTotalContributorActivity$1 anonclass, View view, JoinPoint jp) {
		anonclass.activity.finish();
	}

	static{
		// Runs once at class load, so clickStaticPart exists before any onClick builds a join
		// point from it.
		initJoinPoints();
	}
}
