package com.quavatro.cyvozo.business.room.ui.dialog;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

/**
 * AspectJ closure that runs the original click body of {@link EqDialog}.
 */
public class EqDialogClickClosure extends AroundClosure {
    public EqDialogClickClosure(Object[] state) {
        super(state);
    }

    /**
     * The state slots are dialog, clicked view, join point; the casts fail if another order is
     * used.
     */
    @Override
    public Object run(Object[] objects) {
        Object[] state = this.state;
        EqDialog.onClickBody((EqDialog) state[0], (View) state[1], (JoinPoint) state[2]);
        return null;
    }
}
