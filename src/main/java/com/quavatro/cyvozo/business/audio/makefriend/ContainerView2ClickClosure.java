/*
 * Wraps a click on a MakeFriendContainerView$2 as an AspectJ around closure, deferring its static
 * handleClick until an aspect calls run.
 */
package com.quavatro.cyvozo.business.audio.makefriend;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ContainerView2ClickClosure extends AroundClosure
{
    public ContainerView2ClickClosure(Object[] state) {
        super(state);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        // Slots 0, 1 and 2 of state must be the listener, view and join point; any other order
        // fails the casts here.
        MakeFriendContainerView$2.handleClick((MakeFriendContainerView$2)state[0], (View)state[1], (JoinPoint) state[2]);
        return null;
    }
}
