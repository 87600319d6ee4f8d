/*
 * Resumes a live-tool click for around advice. run unpacks the state array captured at
 * construction and passes it on to onClickAdvice.
 */
package com.quavatro.cyvozo.business.room.ui.adapter;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class LiveToolClickClosure4 extends AroundClosure
{
    public LiveToolClickClosure4(Object[] paramArrayOfObject)
    {
        super(paramArrayOfObject);
    }

    public Object run(Object[] paramArrayOfObject)
    {
        // Ignores the passed array. Entry 0 must be the listener, entry 1 the view and entry 2 the
        // join point.
        paramArrayOfObject = this.state;
        FunctionalCenterAdapter$LiveToolContentHolder$4.onClickAdvice((FunctionalCenterAdapter$LiveToolContentHolder$4)paramArrayOfObject[0], (View)paramArrayOfObject[1], (JoinPoint)paramArrayOfObject[2]);
        return null;
    }
}
