/*
 * An AspectJ around-closure whose run ignores its argument and replays the captured call, passing
 * the button, clicked view and join point held in state to openLinkFromClick.
 */
package com.quavatro.cyvozo.business.redpocket;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class RedPocketFloatButtonClosure extends AroundClosure {
    public RedPocketFloatButtonClosure(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        RedPocketFloatButton.openLinkFromClick((RedPocketFloatButton) state[0], (View) state[1], (JoinPoint) state[2]);
        return null;
    }
}
