/*
 * AspectJ around-closure that, when run, passes its stored holder, view and join point to the
 * holder's static click handler.
 */
package com.quavatro.cyvozo.business.shortvideo.ui.cell;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class HallLiveCircleClickClosure extends AroundClosure
{
    public HallLiveCircleClickClosure(Object[] state)
    {
        super(state);
    }

    @Override
    public Object run(Object[] args)
    {
        Object[] object = this.state;
        // Slots 0, 1 and 2 must match the order in which onClick fills them.
        HallShortVideoLiveCircleViewHolder.onRootClick((HallShortVideoLiveCircleViewHolder) object[0], (View) object[1], (JoinPoint) object[2]);
        return null;
    }
}
