/*
 * Holds its state as {dialog, clicked view, join point}. run ignores its argument, casts each
 * slot, calls the static handleClick and always returns null; the slot order must match the casts.
 */
package com.quavatro.cyvozo.business.audio.castpic;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

// AspectJ closure running CastPicOperDialog's woven click body
public class CastPicOperDialogClickClosure extends AroundClosure {
	public CastPicOperDialogClickClosure(Object[] args) {
		super(args);
	}

	@Override
	public java.lang.Object run(java.lang.Object[] allVariableState) {
		Object[] state = this.state;;
		CastPicOperDialog.handleClick(((CastPicOperDialog) state[0]), ((View) state[1]), ((JoinPoint) state[2]));
		return null;
	}
}
