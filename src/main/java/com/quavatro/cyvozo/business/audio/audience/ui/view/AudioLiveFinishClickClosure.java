package com.quavatro.cyvozo.business.audio.audience.ui.view;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class AudioLiveFinishClickClosure extends AroundClosure {
	public AudioLiveFinishClickClosure(Object[] state) {
		super(state);
	}
	@Override
	public Object run(Object[] state) {
		Object[] state2 = this.state;
		AudioLiveFinishUserView.handleClick((AudioLiveFinishUserView) state2[0], (View) state2[1], (JoinPoint) state2[2]);
		return null;
	}
}
