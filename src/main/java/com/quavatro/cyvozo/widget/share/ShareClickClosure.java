/*
 * Wraps a share click as an AspectJ AroundClosure. When run, it unpacks its state and passes the
 * pieces to ShareItemClickListener.handleClick.
 */
package com.quavatro.cyvozo.widget.share;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

// AOP 封装

public class ShareClickClosure extends AroundClosure {
    public ShareClickClosure(Object[] state) {
        super(state);

    }

    @Override
    public Object run(Object[] args) {
        // The casts rely on the slot order set in ShareItemClickListener.onClick (listener, view,
        // join point); any other order throws ClassCastException.
        ShareItemClickListener clickListener = (ShareItemClickListener) this.state[0];
        View v = (View) this.state[1];
        JoinPoint enclosingJoinPoint = (JoinPoint) this.state[2];
        ShareItemClickListener.handleClick(clickListener, v, enclosingJoinPoint);
        return null;
    }
}
