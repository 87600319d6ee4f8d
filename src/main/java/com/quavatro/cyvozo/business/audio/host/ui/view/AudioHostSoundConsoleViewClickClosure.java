/*
 * AspectJ around-closure for sound-console clicks: the state array holds the console view, the
 * clicked View and the join point, and run hands these to handleClick, ignoring its own arguments.
 */
package com.quavatro.cyvozo.business.audio.host.ui.view;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class AudioHostSoundConsoleViewClickClosure extends AroundClosure {
   public AudioHostSoundConsoleViewClickClosure(Object[] state) {
   super(state);
}
   @Override
   public Object run(Object[] args) {
        AudioHostSoundConsoleView consoleView = (AudioHostSoundConsoleView) state[0];
        AudioHostSoundConsoleView.handleClick(consoleView, (View) state[1], (JoinPoint) state[2]);
        return null;
    }
}
