/*
 * Around-advice closure whose run method takes the dialog, the clicked View and the join point
 * from its captured state array and passes them to ClubManagerOperDialog.handleClick, returning
 * null.
 */
package com.quavatro.cyvozo.business.audio.club.manage.dialog;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ClubManagerOperClosure extends AroundClosure {
    public ClubManagerOperClosure(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        ClubManagerOperDialog.handleClick((ClubManagerOperDialog) state[0], (View) state[1], (JoinPoint) state[2]);
        return null;
    }
}
