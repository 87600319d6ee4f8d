/*
 * Resumes an intercepted DeleteDataConfirmDialog click when around advice proceeds, passing the
 * dialog, view and join point stored at construction to the dialog's static onClickAdvice.
 */
package com.quavatro.cyvozo.common.widget.dialog;

public class DeleteDataConfirmClickClosure extends org.aspectj.runtime.internal.AroundClosure {
    public DeleteDataConfirmClickClosure(java.lang.Object[] args) {
        super(args);
    }
    
    @Override
    public java.lang.Object run(java.lang.Object[] args) {
        // Only the constructor array is read, so slots 0 to 2 must hold the dialog, the view and
        // the join point, or the casts fail.
        java.lang.Object[] state = this.state;
        com.quavatro.cyvozo.common.widget.dialog.DeleteDataConfirmDialog.onClickAdvice(
                (com.quavatro.cyvozo.common.widget.dialog.DeleteDataConfirmDialog) state[0], (android.view.View) state[1],
                (org.aspectj.lang.JoinPoint) state[2]);
        return null;
    }
}
