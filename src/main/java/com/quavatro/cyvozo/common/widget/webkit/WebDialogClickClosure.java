/*
 * An AspectJ around closure that, when run, sends a web dialog click to
 * InKeWebDialog.onClick_aroundBody0.
 */
package com.quavatro.cyvozo.common.widget.webkit;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class WebDialogClickClosure extends AroundClosure {
    public WebDialogClickClosure(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        // State holds the dialog, the clicked view and the join point in that order; the run
        // arguments are not used.
        InKeWebDialog.onClick_aroundBody0((InKeWebDialog) state[0], (View) state[1], (JoinPoint) state[2]);
        return null;
    }
}
