/*
 * Lets the around advice run an admin list dialog click: the state array holds dialog, view and
 * join point in that order, and run casts them into AdminListDialog.onClickBody.
 */
package com.quavatro.cyvozo.business.room.ui.dialog;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class AdminListDialogClickClosure extends AroundClosure {

    public AdminListDialogClickClosure(Object[] args) {

        super(args);

    }

    @Override

    public Object run(Object[] args) {

        Object[] state = this.state;

        AdminListDialog.onClickBody((AdminListDialog) state[0], (View) state[1], (JoinPoint) state[2]);

        return null;

    }

}
