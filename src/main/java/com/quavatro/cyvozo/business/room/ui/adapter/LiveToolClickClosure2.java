/*
 * Closure for around advice on a live-tool click. run forwards the listener, view and join point
 * it was built with to onClickAdvice.
 */
package com.quavatro.cyvozo.business.room.ui.adapter;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class LiveToolClickClosure2 extends AroundClosure
{
    public LiveToolClickClosure2(Object[] paramArrayOfObject)
    {
        super(paramArrayOfObject);
    }

    public Object run(Object[] paramArrayOfObject)
    {
        // Reads this.state instead of the argument, so the entry order must match what the caller
        // stored.
        paramArrayOfObject = this.state;
        FunctionalCenterAdapter$LiveToolContentHolder$2.onClickAdvice((FunctionalCenterAdapter$LiveToolContentHolder$2)paramArrayOfObject[0], (View)paramArrayOfObject[1], (JoinPoint)paramArrayOfObject[2]);
        return null;
    }
}
