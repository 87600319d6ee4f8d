package com.quavatro.cyvozo.business.imchat.view;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class IMGreetListViewClosure extends AroundClosure {
    public IMGreetListViewClosure(Object[] state) {
        super(state);
    }

    @Override
    public Object run(Object[] ajc$this_) {
        Object[] ajc$state = this.state;
        IMGreetListView$2.handleClick((IMGreetListView$2) ajc$state[0], (View) ajc$state[1], (JoinPoint) ajc$state[2]);
        return null;
    }
}
