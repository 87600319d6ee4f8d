/*
 * Packages a greet-list row click as an AspectJ around closure; run ignores its argument and
 * forwards the stored listener, view and join point to handleClick, returning null.
 */
package com.quavatro.cyvozo.business.imchat.adapter;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class GreetHolderClickClosure extends AroundClosure {
  public GreetHolderClickClosure(Object[] args) {
    super(args);
  }

  @Override public Object run(Object[] args) {
    Object[] state = this.state;
    IMGreetListAdapter$CommonHolder$1.handleClick(
        (IMGreetListAdapter$CommonHolder$1) state[0],
        (View) state[1],
        (JoinPoint) state[2]
    );
    return null;
  }
}
