/*
 * An AspectJ around-closure that, when run, passes its stored share view, clicked View and join
 * point to the click advice.
 */
package com.quavatro.cyvozo.webkit.share;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ShareClickClosure extends AroundClosure {

	public ShareClickClosure(Object[] state) {
		super(state);
	}

	@Override
	public Object run(Object[] paramArrayOfObject) {
		Object[] state = this.state;
		// Ignores run's arguments, so state must hold those three values in this order.
		UrlShareView.onClickAdvice((UrlShareView) state[0], (View) state[1], (JoinPoint) state[2]);
		return null;
	}
}
