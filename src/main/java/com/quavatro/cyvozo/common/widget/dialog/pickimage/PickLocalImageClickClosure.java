/*
 * AspectJ around-closure that resumes a PickLocalImageDialog click using its captured dialog, view
 * and join point, in that order; the run argument is ignored and null is returned.
 */
package com.quavatro.cyvozo.common.widget.dialog.pickimage;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class PickLocalImageClickClosure extends AroundClosure {

	public PickLocalImageClickClosure(Object[] args) {
		super(args);
	}

	@Override
	public Object run(Object[] args) {
		Object[] state = this.state;
		PickLocalImageDialog.handleClick((PickLocalImageDialog) state[0],
				(View) state[1], (JoinPoint) state[2]);
		return null;
	}
}
