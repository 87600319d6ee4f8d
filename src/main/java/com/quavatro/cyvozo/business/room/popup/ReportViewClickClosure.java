/*
 * AspectJ closure that unpacks its state array as a ReportView, the clicked View and the
 * JoinPoint, calls ReportView.notifyDismiss with them and returns null.
 */
package com.quavatro.cyvozo.business.room.popup;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ReportViewClickClosure extends AroundClosure {
    public  ReportViewClickClosure (Object[] state){
        super(state);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        ReportView.notifyDismiss((ReportView) state[0], (View) state[1], (JoinPoint) state[2]);
        return null;
    }

}
