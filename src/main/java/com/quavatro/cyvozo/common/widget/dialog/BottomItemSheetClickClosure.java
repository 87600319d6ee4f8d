/*
 * Resumes an intercepted BottomItemSheetDialog click when around advice proceeds, handing the
 * stored dialog, view and join point to the dialog's static onClickAdvice.
 */
package com.quavatro.cyvozo.common.widget.dialog;

public class BottomItemSheetClickClosure extends org.aspectj.runtime.internal.AroundClosure {
    public BottomItemSheetClickClosure(java.lang.Object[] args) {
        super(args);
    }

    @Override
    public java.lang.Object run(java.lang.Object[] args) {
        // The run argument is ignored and the constructor's array is read instead, so its three
        // slots must hold the dialog, the view and the join point, in that order.
        java.lang.Object[] state = this.state;
        com.quavatro.cyvozo.common.widget.dialog.BottomItemSheetDialog.onClickAdvice((com.quavatro.cyvozo.common.widget.dialog.BottomItemSheetDialog) state[0], (android.view.View) state[1], (org.aspectj.lang.JoinPoint) state[2]);
        return null;
    }
}
