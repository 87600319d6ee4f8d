/*
 * AspectJ around-closure whose run calls RoomBaseFragment.onMaskClick with the fragment, clicked
 * view and join point held in state slots 0, 1 and 2.
 */
package com.quavatro.cyvozo.business.room.ui.fragment;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class RoomBaseFragmentAroundClosure extends AroundClosure {
    public RoomBaseFragmentAroundClosure(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        RoomBaseFragment.onMaskClick((RoomBaseFragment)state[0], (View) state[1], (JoinPoint) state[2]);
        return null;
    }
}
