/*
 * Runs the click handler of CreateRoomFragment$31 as an AspectJ around closure. The state array
 * given at construction holds the target, the clicked View and the JoinPoint. run ignores its own
 * arguments, passes these to handleClick and returns null.
 */
package com.quavatro.cyvozo.business.room.ui.fragment;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class CreateRoomFragment31ClickClosure extends AroundClosure {
    public CreateRoomFragment31ClickClosure(Object[] state) {
        super(state);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        CreateRoomFragment$31.handleClick(
                (CreateRoomFragment$31) state[0], (View) state[1], (JoinPoint) state[2]);
        return null;
    }
}
