/*
 * AspectJ around-closure for AudioHostMoreView clicks: run unpacks view, clicked View and join
 * point from state and passes them to handleClick.
 */
package com.quavatro.cyvozo.business.audio.host.ui.view;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class MoreViewClickClosure extends AroundClosure {
   public MoreViewClickClosure(Object[] state) {
   super(state);
}
   @Override
   public Object run(Object[] args) {
        AudioHostMoreView moreView = (AudioHostMoreView) state[0];
        AudioHostMoreView.handleClick(moreView, (View) state[1], (JoinPoint) state[2]);
        return null;
    }
}
