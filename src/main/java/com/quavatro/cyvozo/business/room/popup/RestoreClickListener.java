/*
 * Restore clicks pass through around advice before the level is reset: the live-room window's
 * clicks go through RoomVisitorAspect with a RestoreClickClosure, and the pre-live popup's go
 * through VisitorChecker with a RestoreClickClosure2. Two static parts, one per host, are built
 * when the class loads and reused for each click's join point.
 */
package com.quavatro.cyvozo.business.room.popup;

import android.view.View;

import com.quavatro.cyvozo.business.user.visitor.aspect.VisitorChecker;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

import com.quavatro.cyvozo.business.user.visitor.aspect.RoomVisitorAspect;

/**
 * The restore button reselects the current level, which resets both sliders to that level's
 * presets and hides the button again. It serves the beauty window of the live room and the
 * pre-live beauty popup; each constructor binds one of them.
 */
class RestoreClickListener implements View.OnClickListener {

	/**
	 * Exactly one of window and popup is non-null, chosen by the constructor used, and onClick
	 * branches on popup.
	 */
	final BeautySettingWindow window;
	final PreLiveBeautySettingPopup popup;
	private static  JoinPoint.StaticPart staticPart;
	private static JoinPoint.StaticPart popupStaticPart;

	static {

		initJoinPoints();
		initJoinPoint();
	}

	private static void initJoinPoints() {

		Factory factory = new Factory("BeautySettingPopup.java", RestoreClickListener.class);

		staticPart = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "", "android.view.View", "", "", "void"), 113);
	}

    private static void initJoinPoint() {
        Factory factory = new Factory("PreLiveBeautySettingPopup.java", RestoreClickListener.class);
        popupStaticPart = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.quavatro.cyvozo.business.room.popup.PreLiveBeautySettingPopup$2", "android.view.View", "v", "", "void"), 120);
    }

	RestoreClickListener(BeautySettingWindow window) {
		this.window = window;
		this.popup = null;
	}

    RestoreClickListener(PreLiveBeautySettingPopup popup) {
        this.window = null;
        this.popup = popup;
    }

	@Override
	public void onClick(View v) {
		// Popup-bound listeners take the VisitorChecker path; the rest of this method serves the
		// window.
		if (popup != null) {
			onPopupClick(v);
			return;
		}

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

    private void onPopupClick(View v) {
        JoinPoint makeJP = Factory.makeJP(popupStaticPart, this, this, v);
        VisitorChecker instance = VisitorChecker.getInstance();
        Object[] args = new Object[]{this, v, makeJP};
        instance.aroundOnClick(new RestoreClickClosure2(args).linkClosureAndJoinPoint(69648));
    }

	/**
	 * Reselects the window's current level, so at level 1 the sliders return to white 46 and skin
	 * 66 and restore is hidden; at -1 selectLevel keeps beauty off.
	 */
	static final void restoreLevel(RestoreClickListener listener, View v, JoinPoint joinJoint) {
		listener.window.selectLevel(listener.window.currentLevel);
	}

    /**
     * Same reset for the pre-live popup, using its level field.
     */
    static final void onClickAdvice(RestoreClickListener restoreClickListener, View v, JoinPoint joinPoint) {
        restoreClickListener.popup.selectLevel(restoreClickListener.popup.level);
    }
}
