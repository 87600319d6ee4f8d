/*
 * The state array holds a LinkListViewDialog, the clicked View and a JoinPoint, in that order. run
 * casts each one, forwards them to the static handleClick and returns null.
 */
package com.quavatro.cyvozo.business.room.link.ui;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class LinkListViewDialogClosure extends AroundClosure{
    public LinkListViewDialogClosure(Object state[]) {
        super(state);
    }
    @Override
    public Object run(Object[] args){
        Object[] state = this.state;
        LinkListViewDialog.handleClick((LinkListViewDialog)state[0],(android.view.View)state[1],(JoinPoint)state[2]);
        return null;
    }
}
