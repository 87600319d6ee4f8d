/*
 * An AspectJ around-closure that keeps a view holder, the clicked view and the join point in its
 * state array, and when run passes all three to the holder's static handleClick, returning null.
 */
package com.quavatro.cyvozo.business.shortvideo.nearby.adapter;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class NearbyFeedClickClosure extends AroundClosure {

	public NearbyFeedClickClosure(Object[] state) {
		super(state);
	}

	@Override
	public Object run(Object[] args) {
		Object[] state = this.state;
		ShortVideoNearbyAdapter.NearbyFeedViewHolder.handleClick((ShortVideoNearbyAdapter.NearbyFeedViewHolder) state[0], (View) state[1], (JoinPoint) state[2]);
		return null;
	}
}
