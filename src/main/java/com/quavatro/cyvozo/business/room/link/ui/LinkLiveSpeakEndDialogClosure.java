/*
 * Holds a LinkLiveSpeakEndDialog, the clicked View and a JoinPoint in its state array. run ignores
 * the arguments it receives, forwards these to LinkLiveSpeakEndDialog.handleClick and returns
 * null.
 */
package com.quavatro.cyvozo.business.room.link.ui;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class LinkLiveSpeakEndDialogClosure extends AroundClosure{
    public LinkLiveSpeakEndDialogClosure(Object state[]) {
        super(state);
    }
    @Override
    public Object run(Object[] args){
        Object[] state = this.state;
        LinkLiveSpeakEndDialog.handleClick((LinkLiveSpeakEndDialog)state[0],(View)state[1],(JoinPoint)state[2]);
        return null;
    }
}
