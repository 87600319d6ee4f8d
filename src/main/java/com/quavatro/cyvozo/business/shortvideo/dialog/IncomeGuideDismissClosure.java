/*
 * Around closure that carries one close click of IncomeGuideDialog. run ignores its args and calls
 * IncomeGuideDialog$1.dismissOnClick with the listener, view and join point from state[0],
 * state[1] and state[2], then returns null.
 */
package com.quavatro.cyvozo.business.shortvideo.dialog;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class IncomeGuideDismissClosure extends AroundClosure
{
  public IncomeGuideDismissClosure(Object[] state)
  {
    super(state);
  }
  
  @Override
  public Object run(Object[] args)
  {
    Object[] state = this.state;
    IncomeGuideDialog$1.dismissOnClick((IncomeGuideDialog$1) state[0], (View) state[1], (JoinPoint) state[2]);
    return null;
  }
}
