/*
 * Wraps a click handler as an AspectJ around closure, whose run ignores its arguments and replays
 * the stored state through SearchTabFragment.onClickAdvice.
 */
package com.quavatro.cyvozo.business.user.search.ui.fragment;

import android.view.View;

import com.quavatro.cyvozo.business.main.topbar.BadgePagerTitleView;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class OnClickClosure extends AroundClosure{
    public OnClickClosure(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        // The state must hold these five values in this order and types, or the casts throw.
        SearchTabFragment.onClickAdvice(((SearchTabFragment)this.state[0]), ((Integer)this.state[1]), ((BadgePagerTitleView)this.state[2]), (View)this.state[3], (JoinPoint)this.state[4]);
        return null;
    }
}
