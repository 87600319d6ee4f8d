/*
 * AspectJ closure that lets around advice resume a click handled by ClubClickHandler.
 */
package com.quavatro.cyvozo.business.audio.club;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ClubClickClosure extends AroundClosure {

    public ClubClickClosure (Object[] args) {
        super (args);
    }

    @Override
    public Object run (Object[] args) {
        Object[] state = this.state;
        // State must hold handler, view and join point in that order, or these casts fail; run's
        // own args are ignored.
        ClubClickHandler.handleClick((
         ClubClickHandler)state[0],
         (View)state[1],
         (JoinPoint)state[2]);
        return null;
    }
}
