package com.quavatro.cyvozo.business.user.account.browse;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class BrowseHolderAspectClosure extends AroundClosure
{
    public BrowseHolderAspectClosure(Object[] args)
    {
        super(args);
    }

    // Runs the woven click body of the holder with the captured state
    @Override
    public Object run(Object[] args)
    {
        Object[] state = this.state;
        // state holds the holder, the clicked view and the join point, in that order, and the
        // casts depend on it.
        BrowseHistoryAdapter.BrowseHolder.onClickAdvice((BrowseHistoryAdapter.BrowseHolder)state[0], (View)state[1], (JoinPoint)state[2]);
        return null;
    }
}
