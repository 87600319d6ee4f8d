package com.quavatro.cyvozo.business.imchat.view;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class IMChattingViewClosure extends AroundClosure {
    public IMChattingViewClosure(Object[] state) {
        super(state);
    }

    @Override
    public Object run(Object[] ajc$this_) {
        Object[] ajc$state = this.state;
        IMChattingView.handleClick((IMChattingView) ajc$state[0], (View) ajc$state[1], (JoinPoint) ajc$state[2]);
        return null;
    }
}
