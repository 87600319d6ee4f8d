/*
 * AspectJ around-closure that replays a stored click on the list view through the static
 * onTotalContributorClicked, using its captured state.
 */
package com.quavatro.cyvozo.newcontributor.normalcontributor.view;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class RoomGiftClickClosure extends AroundClosure {

	public RoomGiftClickClosure(Object[] state){
		super(state);
	}

	@Override
	public Object run(Object[] args){
		Object[] state = this.state;
		// Index 0 must be the list view, index 1 the clicked view and index 2 the join point. The
		// args parameter goes unused.
		RoomGiftContributorListView.onTotalContributorClicked((RoomGiftContributorListView) state[0],(View) state[1],(JoinPoint) state[2]);
		return null;
	}
}
