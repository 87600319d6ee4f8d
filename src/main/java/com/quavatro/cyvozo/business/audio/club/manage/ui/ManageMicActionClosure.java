/*
 * Defers a ManageAdapter mic-row click to onCutClicked. run casts its three state slots to the
 * listener, the View and the JoinPoint, and returns null once the handler has run. args is not
 * read.
 */
package com.quavatro.cyvozo.business.audio.club.manage.ui;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ManageMicActionClosure extends AroundClosure {

    public ManageMicActionClosure(Object[] state) {
        super(state);
    }

    @Override
    public Object run(Object[] args) {
        Object object = this.state[0];
        Object v = this.state[1];
        Object point = this.state[2];
        ManageAdapter$MicHolder$2.onCutClicked((ManageAdapter$MicHolder$2) object, (View) v, (JoinPoint) point);
        return null;
    }
}
