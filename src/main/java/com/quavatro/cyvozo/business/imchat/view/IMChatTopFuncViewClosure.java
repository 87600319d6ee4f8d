package com.quavatro.cyvozo.business.imchat.view;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class IMChatTopFuncViewClosure extends AroundClosure {
    public IMChatTopFuncViewClosure(Object[] state) {
        super(state);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        IMChatTopFuncView.handleClick((IMChatTopFuncView) state[0], (View) state[1], (JoinPoint) state[2]);
        return null;
    }
}
