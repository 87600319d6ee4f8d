/*
 * AspectJ around-closure that forwards a captured click to the static onClickAdvice, taking all
 * three arguments from its state array.
 */
package com.quavatro.cyvozo.newcontributor.normalcontributor.view;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class HeaderClickClosure3 extends AroundClosure {

	public HeaderClickClosure3(Object[] state){
		super(state);
	}

	@Override
	public Object run(Object[] args){
		Object[] state = this.state;
		// The value of run is always null, because the advice returns nothing and the passed-in
		// args are not read.
		GiftNormalContributorHeader$3.onClickAdvice((GiftNormalContributorHeader$3) state[0],(View) state[1],(JoinPoint) state[2]);
		return null;
	}
}
