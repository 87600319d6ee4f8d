/*
 * Carries a click on a MakeFriendLinkUserView as an AspectJ around closure, so an around advice
 * decides when its handleClick runs.
 */
package com.quavatro.cyvozo.business.audio.makefriend;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class LinkUserViewClickClosure extends AroundClosure
{
    public LinkUserViewClickClosure(Object[] state) {
        super(state);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        // State must be ordered view, clicked widget, join point; a mismatch surfaces as a
        // ClassCastException when the aspect proceeds.
        MakeFriendLinkUserView.handleClick((MakeFriendLinkUserView)state[0], (View)state[1], (JoinPoint) state[2]);
        return null;
    }
}
