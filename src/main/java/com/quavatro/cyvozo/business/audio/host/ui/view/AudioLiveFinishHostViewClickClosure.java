/*
 * AspectJ around-closure whose state holds the finish view, the clicked View and the join point;
 * run passes them to AudioLiveFinishHostView.handleClick and returns null, ignoring its own
 * arguments.
 */
package com.quavatro.cyvozo.business.audio.host.ui.view;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class AudioLiveFinishHostViewClickClosure extends AroundClosure {
   public AudioLiveFinishHostViewClickClosure(Object[] state) {
   super(state);
}
   @Override
   public Object run(Object[] args) {
        AudioLiveFinishHostView hostView = (AudioLiveFinishHostView) state[0];
        AudioLiveFinishHostView.handleClick(hostView, (View) state[1], (JoinPoint) state[2]);
        return null;
    }
}
