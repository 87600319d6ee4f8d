package com.quavatro.cyvozo.business.room.multilives.widget;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

/**
 * Around closure for the follow button. The state order (listener, view, join point) must match
 * SendGiftSelectView$1.onClick.
 */
public class SendGiftSelectViewFirstClickClosure extends AroundClosure {
    public SendGiftSelectViewFirstClickClosure(Object[] objArr) {
        super(objArr);
    }

    @Override
    public Object run(Object[] objArr) {
        Object[] objArr2 = this.state;
        SendGiftSelectView$1.onClickAdvice((SendGiftSelectView$1) objArr2[0], (View) objArr2[1], (JoinPoint) objArr2[2]);
        return null;
    }
}
