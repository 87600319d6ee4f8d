/*
 * Lets around advice resume a GalleryActivity click: run casts the three stored state slots to
 * activity, view and join point, in that order, and passes them to the static handler.
 */
package com.quavatro.cyvozo.common.widget.gallery;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class GalleryActivityClickClosure extends AroundClosure {
    public GalleryActivityClickClosure(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        GalleryActivity.handleClick((GalleryActivity) state[0], (View) state[1], (JoinPoint) state[2]);
        return null;
    }
}
