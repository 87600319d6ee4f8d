/*
 * AroundClosure holding the share row holder, the clicked view and the join point; run ignores its
 * own arguments, passes that saved state to ShareItemViewHolder.handleClick and returns null.
 */
package com.quavatro.cyvozo.business.shortvideo.adapter;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ShareItemClickClosure extends AroundClosure {
    public ShareItemClickClosure(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        SVShareAdapter.ShareItemViewHolder.handleClick((SVShareAdapter.ShareItemViewHolder) state[0], (View) state[1], (JoinPoint) state[2]);
        return null;
    }
}
