/*
 * Around-closure whose run unpacks the crop view, the clicked view and the join point from its
 * state array, calls CropBaseView.handleClick and returns null.
 */
package com.quavatro.cyvozo.common.widget.crop;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class CropClickClosure  extends AroundClosure {

    public CropClickClosure(Object[] state) {
        super(state);
    }

    @Override
    public Object run(Object[] state) {
        CropBaseView.handleClick((CropBaseView) this.state[0], (View) this.state[1], (JoinPoint) this.state[2]);
        return null;
    }
}
