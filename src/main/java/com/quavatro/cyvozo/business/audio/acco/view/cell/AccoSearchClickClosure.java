package com.quavatro.cyvozo.business.audio.acco.view.cell;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class AccoSearchClickClosure extends AroundClosure {
    public AccoSearchClickClosure(Object[] state) {
        super(state);
    }

    @Override
    public Object run(Object[] state) {
        Object[] state2 = this.state;
        AudioAccoSearchCell.handleClick((AudioAccoSearchCell) state2[0], (View) state2[1], (JoinPoint) state2[2]);
        return null;
    }
}
