/*
 * AspectJ around-closure that, when run, passes its captured dialog, view and join point to
 * CrowdDialog.handleEmptyClick and returns null.
 */
package com.quavatro.cyvozo.business.room.roomcrowdmvp.view;

import org.aspectj.runtime.internal.AroundClosure;

public class CrowdDialogClosure extends AroundClosure {

    public CrowdDialogClosure(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        // Reads the state captured by the constructor and ignores the args passed to run.
        CrowdDialog target = (CrowdDialog) state[0];
        CrowdDialog.handleEmptyClick(target, (android.view.View) state[1],
                (org.aspectj.lang.JoinPoint) state[2]);
        return null;
    }

}
