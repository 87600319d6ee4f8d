/*
 * AspectJ around-closure that forwards an intercepted click to the static
 * IMChatUserCardCenterView.handleClick, using the view, clicked View and JoinPoint captured in its
 * state array.
 */
package com.quavatro.cyvozo.business.imchat.ui.widget;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class UserCardClickClosure extends AroundClosure {
    public UserCardClickClosure(Object[] state) {
        super(state);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        // State must hold exactly that order; any other order makes the casts throw
        // ClassCastException.
        IMChatUserCardCenterView.handleClick((IMChatUserCardCenterView) state[0], (View) state[1], (JoinPoint) state[2]);
        return null;
    }
}
