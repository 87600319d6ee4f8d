/*
 * Wraps an AudioRoomUserAdapter click for RoomVisitorAspect's around advice; run unpacks the
 * adapter, view and join point from its state array and calls AudioRoomUserAdapter.handleClick.
 */
package com.quavatro.cyvozo.business.audio.host.ui.adapter;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class RoomUserClickClosure extends AroundClosure {
    public RoomUserClickClosure(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object adapter = this.state[0];
        AudioRoomUserAdapter.handleClick((AudioRoomUserAdapter) adapter, (View) this.state[1], (JoinPoint) this.state[2]);
        return null;
    }
}
