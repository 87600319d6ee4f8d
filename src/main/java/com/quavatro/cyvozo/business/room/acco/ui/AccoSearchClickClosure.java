/*
 * Closure given to RoomVisitorAspect around a search-page click; run unpacks the list view, the
 * clicked view and the join point in the order onClick stores them, then calls handleBackClick.
 */
package com.quavatro.cyvozo.business.room.acco.ui;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

/**
 * 伴奏搜索页点击事件的切面封装.<br>
 * 
 *
 */
public class AccoSearchClickClosure extends AroundClosure {

	public AccoSearchClickClosure(Object[] state) {
		super(state);
	}

	@Override
	public Object run(Object[] args) {
		// The run arguments are ignored; only the state given to the constructor is used, and null
		// is returned.
		Object[] obj = this.state;
		AccoSearchListView accoSearchListView = (AccoSearchListView) obj[0];
		View clickView = (View) obj[1];
		JoinPoint joinPoint = (JoinPoint) obj[2];
		AccoSearchListView.handleBackClick(accoSearchListView, clickView, joinPoint);
		return null;
	}
}
