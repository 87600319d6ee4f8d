/*
 * Click handler for the beauty window's top spacer that dismisses the window through
 * RoomVisitorAspect's around advice. onClick wraps the listener, the clicked view and a join point
 * built from the shared static part into a DismissClickClosure, and dismissPopup runs only if the
 * advice proceeds.
 */
package com.quavatro.cyvozo.business.room.popup;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

import com.quavatro.cyvozo.business.user.visitor.aspect.RoomVisitorAspect;

class DismissClickListener implements View.OnClickListener {
	final BeautySettingWindow window;
	private static  JoinPoint.StaticPart staticPart;

	static {

		// Built once when the class loads, so every click reuses the same static part.
		initJoinPoints();
	}

	private static void initJoinPoints() {

		Factory factory = new Factory("BeautySettingPopup.java", DismissClickListener.class);

		staticPart = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "", "android.view.View", "", "", "void"), 105);
	}

	DismissClickListener(BeautySettingWindow window) {
		this.window = window;
	}

	@Override
	public void onClick(View v) {

		JoinPoint joinPoint = Factory.makeJP(staticPart, this,
										this, v);

		Object[] args = new Object[3];
		args[0] = this;
		args[1] = v;
		args[2] = joinPoint;

		Object[] state = args;
		RoomVisitorAspect aspect = RoomVisitorAspect.getInstance();

		// The click body runs inside the aspect's around advice
		aspect.aroundOnClick(new DismissClickClosure(state).linkClosureAndJoinPoint(69648));
	}

	static final void dismissPopup(DismissClickListener listener, View v, JoinPoint joinJoint) {
		listener.window.dismiss();
	}


}
