/*
 * The state array holds a LinkLiveEndGainDialog$1 instance, the clicked View and a JoinPoint, in
 * that order. run casts them and calls that class's static handleClick, returning null.
 */
package com.quavatro.cyvozo.business.room.link.ui;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class LinkLiveEndGainListenerClosure extends AroundClosure{
public LinkLiveEndGainListenerClosure(Object state[]) {
    super(state);
}
@Override
public Object run(Object[] args){
   Object[] state = this.state;
   LinkLiveEndGainDialog$1.handleClick((LinkLiveEndGainDialog$1)state[0],(View)state[1],(JoinPoint)state[2]);
   return null;
}
}
