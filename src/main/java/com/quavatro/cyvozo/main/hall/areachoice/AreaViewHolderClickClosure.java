/*
 * AspectJ around-closure that ignores its run arguments and calls
 * ChoiceAreaAdapter.AreaViewHolder.onClickAspect with its state unpacked as holder, clicked View
 * and join point, in that order.
 */
package com.quavatro.cyvozo.main.hall.areachoice;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class AreaViewHolderClickClosure extends AroundClosure {
    public AreaViewHolderClickClosure(Object[] state) {
        super(state);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        ChoiceAreaAdapter.AreaViewHolder.onClickAspect((ChoiceAreaAdapter.AreaViewHolder) state[0], (View) state[1], (JoinPoint) state[2]);
        return null;
    }
}
