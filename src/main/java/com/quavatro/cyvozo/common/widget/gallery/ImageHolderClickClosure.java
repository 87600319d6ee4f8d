/*
 * Lets RoomVisitorAspect's around advice resume an image click: run casts the stored state to
 * listener, view and join point, in that order, and calls handleClick.
 */
package com.quavatro.cyvozo.common.widget.gallery;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ImageHolderClickClosure extends AroundClosure {
    public ImageHolderClickClosure(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        GalleryAdapter$ImageHolder$1.handleClick((GalleryAdapter$ImageHolder$1) state[0], (View) state[1], (JoinPoint) state[2]);
        return null;
    }
}
