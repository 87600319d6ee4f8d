/*
 * Packs a change-type row click as an AspectJ around closure, built by the row listener's onClick
 * and run when the aspect proceeds.
 */
package com.quavatro.cyvozo.business.audio.makefriend.adapter;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class CellHolderClickClosure extends AroundClosure
{
    public CellHolderClickClosure(Object[] state) {
        super(state);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        // Expects the row listener, view and join point in state slots 0 to 2; the cast fails for
        // any other listener type.
        MakeFriendChangeTypeAdapter$CellHolder$1.handleClick((MakeFriendChangeTypeAdapter$CellHolder$1)state[0],
                (View)state[1], (JoinPoint) state[2]);
        return null;
    }
}
