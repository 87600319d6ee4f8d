package com.quavatro.cyvozo.business.room.ui.adapter;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

/**
 * Carries a ChannelListItemViewHolder click to showCreatorDialog through the around advice.
 */
public class ChannelItemClickClosure extends AroundClosure
{
    public ChannelItemClickClosure(Object[] paramArrayOfObject)
    {
        super(paramArrayOfObject);
    }

    public Object run(Object[] paramArrayOfObject)
    {
        // The state array is indexed in order: holder, view, join point. This order must match the
        // array the click handler builds.
        paramArrayOfObject = this.state;
        ChannelPlayListAdapter.ChannelListItemViewHolder.showCreatorDialog((ChannelPlayListAdapter.ChannelListItemViewHolder)paramArrayOfObject[0], (View)paramArrayOfObject[1], (JoinPoint)paramArrayOfObject[2]);
        return null;
    }
}
