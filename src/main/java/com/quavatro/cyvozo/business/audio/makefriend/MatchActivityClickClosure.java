/*
 * Defers a MakeFriendMatchActivity click through an AspectJ around closure, replaying the captured
 * activity, view and join point into handleClick on run.
 */
package com.quavatro.cyvozo.business.audio.makefriend;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class MatchActivityClickClosure extends AroundClosure
{
    public MatchActivityClickClosure(Object[] state) {
        super(state);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        // Only the state array feeds this call; args passed to run are ignored and null is always
        // returned.
        MakeFriendMatchActivity.handleClick((MakeFriendMatchActivity)state[0], (View)state[1], (JoinPoint) state[2]);
        return null;
    }
}
