/*
 * Lets RoomVisitorAspect's around advice resume a gallery holder click: run casts the stored state
 * to listener, view and join point, in that order, and calls its handler.
 */
package com.quavatro.cyvozo.common.widget.gallery;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class BaseHolderClickClosure extends AroundClosure {
    public BaseHolderClickClosure(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        GalleryAdapter$BaseHolder$1.handleClick((GalleryAdapter$BaseHolder$1) state[0], (View) state[1], (JoinPoint) state[2]);
        return null;
    }
}
