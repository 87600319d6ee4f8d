package com.quavatro.cyvozo.business.room.multilives.widget;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

/**
 * Around closure for the selector's own clicks. The state order (view, clicked view, join point)
 * must match SendGiftSelectView.onClick.
 */
public class SendGiftSelectViewClickClosure extends AroundClosure {
    public SendGiftSelectViewClickClosure(Object[] objArr) {
        super(objArr);
    }

    @Override
    public Object run(Object[] objArr) {
        Object[] objArr2 = this.state;
        SendGiftSelectView.onClickAdvice((SendGiftSelectView) objArr2[0], (View) objArr2[1], (JoinPoint) objArr2[2]);
        return null;
    }
}
