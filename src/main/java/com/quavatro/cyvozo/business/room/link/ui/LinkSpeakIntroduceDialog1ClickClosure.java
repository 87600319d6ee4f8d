package com.quavatro.cyvozo.business.room.link.ui;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

/**
 * Around-advice closure that runs the woven click body with the saved target, view and join point.
 */
public class LinkSpeakIntroduceDialog1ClickClosure extends AroundClosure {
    public LinkSpeakIntroduceDialog1ClickClosure(Object[] state) {
        super(state);
    }

    /**
     * State holds the dialog listener, the clicked view and the join point; args goes unused and
     * null returns.
     */
    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        LinkSpeakIntroduceDialog$1.handleClick((LinkSpeakIntroduceDialog$1) state[0], (View) state[1], (JoinPoint) state[2]);
        return null;
    }
}
