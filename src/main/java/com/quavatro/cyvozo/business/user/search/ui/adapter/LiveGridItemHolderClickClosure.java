/*
 * Resumes a click on a grid item inside the live section once around advice proceeds, forwarding
 * the captured holder, view and join point to its static handler.
 */
package com.quavatro.cyvozo.business.user.search.ui.adapter;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class LiveGridItemHolderClickClosure extends AroundClosure {
  public LiveGridItemHolderClickClosure(Object[] args) {
    super(args);
  }
  @Override
  public java.lang.Object run(java.lang.Object[] args) {
    Object[] state = this.state;
    // Index 0 must be the grid item holder, index 1 the clicked view and index 2 the join point.
    SearchAdapter.LiveHolder.SearchLiveGridItemHolder.handleClick((SearchAdapter.LiveHolder.SearchLiveGridItemHolder)state[0], (View)state[1], (JoinPoint)state[2]);
    return null;
  }
}
