/*
 * AspectJ around-closure that, when the advice proceeds, unpacks the CashRedPacketView, clicked
 * View and JoinPoint from its state array and forwards them to
 * CashRedPacketView.handleGetMoneyClick.
 */
package com.quavatro.cyvozo.business.commercial.room.toc.view;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class CashRedPacketViewClickClosure extends AroundClosure {
    public CashRedPacketViewClickClosure(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        CashRedPacketView.handleGetMoneyClick((CashRedPacketView) state[0], (View) state[1], (JoinPoint) state[2]);
        return null;
    }
}
