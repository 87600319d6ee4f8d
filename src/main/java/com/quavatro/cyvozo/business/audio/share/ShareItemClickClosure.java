/*
 * Around-advice closure for share item clicks: run takes the holder, clicked view and join point
 * from its state, calls ShareItemViewHolder.dispatchClick and returns null.
 */
package com.quavatro.cyvozo.business.audio.share;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ShareItemClickClosure extends AroundClosure {
    public ShareItemClickClosure(Object[] state) {
        super(state);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        AudioRoomShareAdapter.ShareItemViewHolder.dispatchClick((AudioRoomShareAdapter.ShareItemViewHolder) state[0], (View) state[1], (JoinPoint) state[2]);
        return null;
    }
 }
