/*
 * AspectJ around-closure whose state holds the link manager, the clicked View and the join point;
 * run passes them to AudioBaseLinkMicManager.handleClick and returns null.
 */
package com.quavatro.cyvozo.business.audio.link;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class AudioBaseLinkMicManagerClickClosure extends AroundClosure {
   public AudioBaseLinkMicManagerClickClosure(Object[] state) {
   super(state);
}
   @Override
   public Object run(Object[] args) {
        AudioBaseLinkMicManager manager = (AudioBaseLinkMicManager) state[0];
        AudioBaseLinkMicManager.handleClick(manager, (View) state[1], (JoinPoint) state[2]);
        return null;
    }
}
