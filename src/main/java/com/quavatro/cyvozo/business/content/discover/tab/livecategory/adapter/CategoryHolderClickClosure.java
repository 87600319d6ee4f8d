/*
 * Adapts a CategoryHolder click to an AspectJ around closure: run casts the state array to holder,
 * view and join point, in that order, calls CategoryHolder.handleClick and returns null.
 */
package com.quavatro.cyvozo.business.content.discover.tab.livecategory.adapter;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class CategoryHolderClickClosure extends AroundClosure {
	public CategoryHolderClickClosure(Object[] state) {
		super(state);
	}

	@Override
	public Object run(Object[] args) {
		Object[] state = this.state;
		TabCategoryAdapter.CategoryHolder.handleClick((TabCategoryAdapter.CategoryHolder) state[0], (View) state[1],
				(JoinPoint) state[2]);
		return null;
	}
}
