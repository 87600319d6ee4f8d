/*
 * Holds a click's state so that run can pass it to AudioLinkUsersView.onClickBody. The state array
 * must hold the view, the clicked View and the JoinPoint at indexes 0, 1 and 2, or the casts in
 * run fail.
 */
package com.quavatro.cyvozo.business.audio.link.linklist.linkuser;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class AudioLinkUsersClickClosure extends AroundClosure {
    public AudioLinkUsersClickClosure(Object[] state) {
        super(state);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        AudioLinkUsersView.onClickBody(
                (AudioLinkUsersView) state[0],
                (View) state[1],
                (JoinPoint) state[2]);
        return null;
    }
}
