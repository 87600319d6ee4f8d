/*
 * Wraps a LiveHolder click join point as an AspectJ around closure, so that proceeding calls the
 * static click handler with the arguments stored at construction.
 */
package com.quavatro.cyvozo.business.user.search.ui.adapter;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class LiveHolderClickClosure extends AroundClosure {
  public LiveHolderClickClosure(Object[] args) {
    super(args);
  }
  @Override
  public java.lang.Object run(java.lang.Object[] args) {
    Object[] state = this.state;
    SearchAdapter.LiveHolder.handleClick((SearchAdapter.LiveHolder)state[0], (View)state[1], (JoinPoint)state[2]);
    // The handler returns nothing, so proceeding always yields null.
    return null;
  }
}
