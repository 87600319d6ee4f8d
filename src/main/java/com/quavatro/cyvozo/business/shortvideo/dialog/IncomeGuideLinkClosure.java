/*
 * Around closure that carries one "more" click of IncomeGuideDialog. run ignores its args and
 * calls IncomeGuideDialog$2.openLinkAndDismiss with the listener, view and join point from
 * state[0], state[1] and state[2], then returns null.
 */
package com.quavatro.cyvozo.business.shortvideo.dialog;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class IncomeGuideLinkClosure extends AroundClosure
{
  public IncomeGuideLinkClosure(Object[] state)
  {
    super(state);
  }
  
  @Override
  public Object run(Object[] args)
  {
    Object[] state = this.state;
    IncomeGuideDialog$2.openLinkAndDismiss((IncomeGuideDialog$2) state[0], (View) state[1], (JoinPoint) state[2]);
    return null;
  }
}
