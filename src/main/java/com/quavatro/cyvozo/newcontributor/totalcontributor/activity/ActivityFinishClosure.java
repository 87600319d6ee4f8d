/*
 * Bundles a click listener, its view and join point so around advice can finish the activity by
 * calling run.
 */
package com.quavatro.cyvozo.newcontributor.totalcontributor.activity;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ActivityFinishClosure extends AroundClosure {
	public ActivityFinishClosure(Object[] arg) {
		super(arg);
	}

	@Override
	public Object run(Object[] args) {
		Object[] state = this.state;
		// The slots must stay in the order onClick builds them (listener, view, join point), or
		// these casts fail.
		GiftTotalContributorActivity$1.finishActivity((GiftTotalContributorActivity$1) state[0],(View) state[1],(JoinPoint) state[2]);
		return null;
	}
}
