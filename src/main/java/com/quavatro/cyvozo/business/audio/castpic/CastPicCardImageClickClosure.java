/*
 * Holds its state as {scroll view, tapped SimpleDraweeView, join point}. run ignores its argument,
 * casts each slot, passes them to the static postFullScreenEvent and always returns null; the slot
 * order must match the casts.
 */
package com.quavatro.cyvozo.business.audio.castpic;

import com.facebook.drawee.view.SimpleDraweeView;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

// AspectJ closure running CastPicCardScrollView's woven image click body
public class CastPicCardImageClickClosure extends AroundClosure {
	public CastPicCardImageClickClosure(Object[] args) {
		super(args);
	}

	@Override
	public java.lang.Object run(java.lang.Object[] allVariableState) {
		Object[] state = ((Object[]) this.state);;
		CastPicCardScrollView.postFullScreenEvent(((CastPicCardScrollView) state[0]), ((SimpleDraweeView) state[1]), ((JoinPoint) state[2]));
		return null;
	}
}
