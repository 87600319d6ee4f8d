/*
 * Defers a MakeFriendContainerView click behind an AspectJ around closure: the constructor stores
 * the view, clicked widget and join point, and run replays them.
 */
package com.quavatro.cyvozo.business.audio.makefriend;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ContainerViewClickClosure extends AroundClosure
{
    public ContainerViewClickClosure(Object[] state) {
        super(state);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        // The arguments given to run play no part; the captured state alone decides what
        // handleClick receives.
        MakeFriendContainerView.handleClick((MakeFriendContainerView)state[0], (View)state[1], (JoinPoint) state[2]);
        return null;
    }
}
