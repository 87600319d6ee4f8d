/*
 * Defers a click on MakeFriendLoveValueListDialog$1 through an AspectJ around closure; run unpacks
 * the stored listener, view and join point into its handleClick.
 */
package com.quavatro.cyvozo.business.audio.makefriend;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class LoveValueListDialog1ClickClosure extends AroundClosure
{
    public LoveValueListDialog1ClickClosure(Object[] state) {
        super(state);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        // Nothing from args reaches the handler, so repeated proceed calls replay the same
        // captured click each time.
        MakeFriendLoveValueListDialog$1.handleClick((MakeFriendLoveValueListDialog$1)state[0],
                (View)state[1], (JoinPoint) state[2]);
        return null;
    }
}
