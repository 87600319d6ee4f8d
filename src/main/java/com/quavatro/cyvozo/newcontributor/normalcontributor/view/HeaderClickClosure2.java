/*
 * AspectJ around-closure that replays a stored click through the static onClickAdvice, reading its
 * receiver, view and join point from state.
 */
package com.quavatro.cyvozo.newcontributor.normalcontributor.view;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class HeaderClickClosure2 extends AroundClosure {

	public HeaderClickClosure2(Object[] state){
		super(state);
	}

	@Override
	public Object run(Object[] args){
		Object[] state = this.state;
		// Only the captured state is passed on. Any change to the order state is filled in breaks
		// these positional casts.
		GiftNormalContributorHeader$2.onClickAdvice((GiftNormalContributorHeader$2) state[0],(View) state[1],(JoinPoint) state[2]);
		return null;
	}
}
