/*
 * Holds a click on a MakeFriendContainerView$1 as an AspectJ around closure whose run method hands
 * the stored listener, view and join point to handleClick.
 */
package com.quavatro.cyvozo.business.audio.makefriend;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ContainerView1ClickClosure extends AroundClosure
{
    public ContainerView1ClickClosure(Object[] state) {
        super(state);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        // The handler gets only the values captured at construction, never the args passed to run,
        // and the result is always null.
        MakeFriendContainerView$1.handleClick((MakeFriendContainerView$1)state[0], (View)state[1], (JoinPoint) state[2]);
        return null;
    }
}
