/*
 * An AspectJ around-closure that MultiLinkLoveRankListDialog$2.onClick builds with listener, view
 * and join point; run reads them back by those indices and calls that listener's handleClick.
 */
package com.quavatro.cyvozo.business.room.multilives.dialog;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class LoveRankCloseClickClosure extends AroundClosure {
    public LoveRankCloseClickClosure(Object[] state) {
        super(state);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        MultiLinkLoveRankListDialog$2.handleClick((MultiLinkLoveRankListDialog$2) state[0], (View) state[1], (JoinPoint) state[2]);
        return null;
    }
}
