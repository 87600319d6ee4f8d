/*
 * Around-closure for AudioRoomFragment clicks: run ignores its argument and passes the stored
 * fragment, view and join point to handleClick.
 */
package com.quavatro.cyvozo.business.audio.audience.ui;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class AudioRoomFragmentClickClosure extends AroundClosure {
	public AudioRoomFragmentClickClosure(Object[] state) {
		super(state);
	}
	@Override
	public Object run(Object[] state) {
		Object[] state2 = this.state;
		AudioRoomFragment.handleClick((AudioRoomFragment) state2[0], (View) state2[1], (JoinPoint) state2[2]);
		return null;
	}
}
