/*
 * Around-closure for the live-finish view: run ignores its argument and passes the stored view,
 * clicked view and join point to AudioLiveFinishUserView.handleClick.
 */
package com.quavatro.cyvozo.business.audio.audience.ui.view;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class AudioLiveFinishClickClosure extends AroundClosure {
	public AudioLiveFinishClickClosure(Object[] state) {
		super(state);
	}
	@Override
	public Object run(Object[] args) {
		Object[] state = this.state;
		AudioLiveFinishUserView.handleClick((AudioLiveFinishUserView) state[0], (View) state[1], (JoinPoint) state[2]);
		return null;
	}
}
