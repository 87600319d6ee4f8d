/*
 * Wraps the click state of IDCardCaptureActivity as an AspectJ around-closure. run() takes the
 * activity, view and join point from the state array, in that order, and calls
 * IDCardCaptureActivity.onClickBody with them. It ignores its own parameter argument.
 */
package com.quavatro.cyvozo.business.commercial.gain.ui;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class IdCardCaptureAroundClosure extends AroundClosure {
    public IdCardCaptureAroundClosure(Object[] state) {
        super(state);
    }

    @Override
    public Object run(Object[] parameter) {
        Object[] thisJoinPoint_array = this.state;
        IDCardCaptureActivity.onClickBody((IDCardCaptureActivity) thisJoinPoint_array[0],(View) thisJoinPoint_array[1],(JoinPoint) thisJoinPoint_array[2]);
        return null;
    }
}
