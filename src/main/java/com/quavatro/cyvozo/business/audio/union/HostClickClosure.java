/*
 * Lets the visitor aspect run a host seat click later instead of directly.
 */
package com.quavatro.cyvozo.business.audio.union;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class HostClickClosure extends AroundClosure {
    public HostClickClosure(Object[] args) {
        super(args);
    }

    @Override // org.aspectj.runtime.internal.AroundClosure
    public Object run(Object[] args) {
        Object[] state = this.state;
        // The view, clicked child and join point are captured in this order; run passes them to
        // UnionLinkHostView.handleClick and returns null.
        UnionLinkHostView.handleClick((UnionLinkHostView) state[0], (View) state[1], (JoinPoint) state[2]);
        return null;
    }
}
