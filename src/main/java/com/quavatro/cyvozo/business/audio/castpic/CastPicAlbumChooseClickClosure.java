/*
 * Holds its state as {dialog, clicked view, join point}. run ignores its argument, casts each
 * slot, calls the static onClickAdvice and always returns null; the slots must keep this order or
 * the casts fail.
 */
package com.quavatro.cyvozo.business.audio.castpic;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

// AspectJ closure running CastPicAlbumChooseDialog's woven click body
public class CastPicAlbumChooseClickClosure extends AroundClosure {
	public CastPicAlbumChooseClickClosure(Object[] args) {
		super(args);
	}

	@Override
	public java.lang.Object run(java.lang.Object[] allVariableState) {
		Object[] state = this.state;;
		CastPicAlbumChooseDialog.onClickAdvice(((CastPicAlbumChooseDialog) state[0]), ((View) state[1]), ((JoinPoint) state[2]));
		return null;
	}
}
