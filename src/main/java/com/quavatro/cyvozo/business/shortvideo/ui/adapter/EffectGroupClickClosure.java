package com.quavatro.cyvozo.business.shortvideo.ui.adapter;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

/**
 * Lets an AspectJ around-advice resume an effect-group click: run reads the adapter, clicked view
 * and join point from state, by index in that order, and passes them to handleItemClick. It
 * returns null.
 */
public class EffectGroupClickClosure extends AroundClosure {
    public EffectGroupClickClosure(Object[] state) {
        super(state);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        EffectGroupRecyclerViewAdapter.handleItemClick((EffectGroupRecyclerViewAdapter) state[0],
                (View) state[1], (JoinPoint) state[2]);
        return null;
    }
}
