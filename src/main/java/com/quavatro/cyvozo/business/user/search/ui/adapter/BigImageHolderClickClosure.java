/*
 * Carries a BigImageHolder click through AspectJ around advice; calling run replays the stored
 * holder, view and join point into the static click handler.
 */
package com.quavatro.cyvozo.business.user.search.ui.adapter;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class BigImageHolderClickClosure extends AroundClosure {
  public BigImageHolderClickClosure(Object[] args) {
    super(args);
  }
  @Override
  public java.lang.Object run(java.lang.Object[] args) {
    // The parameter passed to run is ignored; only the state array stored at construction is used.
    Object[] state = this.state;
    SearchResultAdapter.BigImageHolder.handleClick((SearchResultAdapter.BigImageHolder)state[0], (View)state[1], (JoinPoint)state[2]);
    return null;
  }
}
