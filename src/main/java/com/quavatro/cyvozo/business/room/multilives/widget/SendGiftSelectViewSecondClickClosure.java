package com.quavatro.cyvozo.business.room.multilives.widget;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

/**
 * Around closure for the user-info click. The state order (listener, view, join point) must match
 * SendGiftSelectView$2.onClick.
 */
public class SendGiftSelectViewSecondClickClosure extends AroundClosure {
    public SendGiftSelectViewSecondClickClosure(Object[] objArr) {
        super(objArr);
    }

    @Override
    public Object run(Object[] objArr) {
        Object[] objArr2 = this.state;
        SendGiftSelectView$2.onClickAdvice((SendGiftSelectView$2) objArr2[0], (View) objArr2[1], (JoinPoint) objArr2[2]);
        return null;
    }
}
