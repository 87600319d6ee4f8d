package com.quavatro.cyvozo.business.room.popup;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

import com.quavatro.cyvozo.business.user.visitor.aspect.RoomVisitorAspect;

class RestoreClickListener implements View.OnClickListener {
	final BeautySettingWindow window;
	private static  JoinPoint.StaticPart staticPart;

	static {

		initJoinPoints();
	}

	private static void initJoinPoints() {

		Factory factory = new Factory("BeautySettingPopup.java", RestoreClickListener.class);

		staticPart = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "", "android.view.View", "", "", "void"), 113);
	}

	RestoreClickListener(BeautySettingWindow window) {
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
		aspect.aroundOnClick(new RestoreClickClosure(state).linkClosureAndJoinPoint(69648));
	}

	static final void restoreLevel(RestoreClickListener listener, View v, JoinPoint joinJoint) {
		listener.window.selectLevel(listener.window.currentLevel);
	}
}
