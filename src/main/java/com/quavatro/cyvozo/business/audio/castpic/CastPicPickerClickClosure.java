/*
 * CastPicPickerActivity.onClick builds its state as {this, v, point}. When the visitor aspect's
 * advice proceeds, run ignores its argument, calls handleClick with those slots and returns null.
 */
package com.quavatro.cyvozo.business.audio.castpic;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

// AspectJ closure running CastPicPickerActivity's woven click body
public class CastPicPickerClickClosure extends AroundClosure {
	public CastPicPickerClickClosure(Object[] args) {
		super(args);
	}

	@Override
	public java.lang.Object run(java.lang.Object[] allVariableState) {
		Object[] state = this.state;;
		CastPicPickerActivity.handleClick(((CastPicPickerActivity) state[0]), ((View) state[1]), ((JoinPoint) state[2]));
		return null;
	}
}
