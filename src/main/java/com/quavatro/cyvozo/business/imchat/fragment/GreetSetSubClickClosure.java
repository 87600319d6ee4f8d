/*
 * AspectJ around-closure whose run forwards its captured fragment, view and join point to
 * GreetSetSubFragment.handleClick.
 */
package com.quavatro.cyvozo.business.imchat.fragment;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class GreetSetSubClickClosure extends AroundClosure {
    public GreetSetSubClickClosure(Object[] state) {
        super(state);
    }

    public Object run(Object[] ajc$args) {
        Object[] ajc$this_cflowctorstate = super.state;
        // Ignores ajc$args; state slots 0, 1 and 2 must hold these types in this order, or the
        // casts throw ClassCastException.
        GreetSetSubFragment.handleClick((GreetSetSubFragment)ajc$this_cflowctorstate[0], (View)ajc$this_cflowctorstate[1], (JoinPoint)ajc$this_cflowctorstate[2]);
        return null;
    }
}
