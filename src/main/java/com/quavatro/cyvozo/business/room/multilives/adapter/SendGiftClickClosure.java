/*
 * Wraps one gift-select click for AspectJ around advice, replaying the captured adapter, view and
 * join point into SendGiftSelectAdapter.onClickAdvised.
 */
package com.quavatro.cyvozo.business.room.multilives.adapter;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class SendGiftClickClosure extends AroundClosure {
    public SendGiftClickClosure(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        // The args passed to run are ignored; the state array holds the adapter at index 0, the
        // view at 1 and the join point at 2.
        SendGiftSelectAdapter.onClickAdvised((SendGiftSelectAdapter) state[0], (View) state[1], (JoinPoint) state[2]);
        return null;
    }
}
