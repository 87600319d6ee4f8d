/*
 * AspectJ around-closure that replays a stored header click through the static onClickAdvice,
 * using the values captured in its state array.
 */
package com.quavatro.cyvozo.newcontributor.normalcontributor.view;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class HeaderClickClosure1 extends AroundClosure {

	public HeaderClickClosure1(Object[] state){
		super(state);
	}

	@Override
	public Object run(Object[] args){
		Object[] state = this.state;
		// The args parameter is ignored. State must hold receiver, view and join point in that
		// order, or these casts throw ClassCastException.
		GiftNormalContributorHeader$1.onClickAdvice((GiftNormalContributorHeader$1) state[0],(View) state[1],(JoinPoint) state[2]);
		return null;
	}
}
