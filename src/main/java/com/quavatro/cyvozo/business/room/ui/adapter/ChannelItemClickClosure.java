/*
 * Wraps a channel list item click so around advice can resume it: run passes the holder, the
 * clicked view and the join point from its stored state to showCreatorDialog.
 */
package com.quavatro.cyvozo.business.room.ui.adapter;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ChannelItemClickClosure extends AroundClosure
{
    public ChannelItemClickClosure(Object[] state)
    {
        super(state);
    }

    public Object run(Object[] state)
    {
        state = this.state;
        ChannelPlayListAdapter.ChannelListItemViewHolder.showCreatorDialog((ChannelPlayListAdapter.ChannelListItemViewHolder)state[0], (View)state[1], (JoinPoint)state[2]);
        return null;
    }
}
