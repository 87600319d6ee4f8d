package com.quavatro.cyvozo.business.user.account.browse;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ClearBrowseHClosure extends AroundClosure
{

    public ClearBrowseHClosure(Object[] args)
    {
        super(args);
    }

    // Runs the woven click body of the dialog with the captured state
    @Override
    public Object run(Object[] args)
    {
        // state holds the dialog, the clicked view and the join point, in that order, to match the
        // casts.
        Object[] state = this.state;
        ClearBrowseHDialog.onClickAdvice((ClearBrowseHDialog)state[0], (View)state[1], (JoinPoint)state[2]);
        return null;
    }
}
