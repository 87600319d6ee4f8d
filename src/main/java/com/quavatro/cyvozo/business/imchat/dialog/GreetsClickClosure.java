/*
 * Packages a click on an IMChatGreetsListDialog as an AspectJ around-closure, so proceeding from
 * the advice reaches that dialog's static handleClick.
 */
package com.quavatro.cyvozo.business.imchat.dialog;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class GreetsClickClosure extends AroundClosure {
    public GreetsClickClosure(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        // The args given to run are ignored; dialog, view and join point come from state, in the
        // order the constructor's array supplied them.
        IMChatGreetsListDialog.handleClick((IMChatGreetsListDialog) this.state[0], (View) this.state[1], (JoinPoint) this.state[2]);
        return null;
    }
}
