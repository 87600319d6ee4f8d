/*
 * Holds its state as {scroll view, clicked view, join point}. run ignores its argument, casts each
 * slot, calls the static handleOperationClick and always returns null; the slot order must match
 * the casts.
 */
package com.quavatro.cyvozo.business.audio.castpic;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

// AspectJ closure running CastPicCardScrollView's woven click body
public class CastPicCardScrollClickClosure extends AroundClosure {
	public CastPicCardScrollClickClosure(Object[] args) {
		super(args);
	}

	@Override
	public java.lang.Object run(java.lang.Object[] allVariableState) {
		Object[] state = ((Object[]) this.state);;
		CastPicCardScrollView.handleOperationClick(((CastPicCardScrollView) state[0]), ((View) state[1]), ((JoinPoint) state[2]));
		return null;
	}
}
