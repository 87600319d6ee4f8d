/*
 * Lets AspectJ around advice replay a dialog click from the state captured at construction.
 */
package com.quavatro.cyvozo.business.audio.link.linklist.linkdialog;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class AudioLinkListClickClosure extends AroundClosure
{
    public AudioLinkListClickClosure(Object[] args)
    {
        super(args);
    }

    @Override
    public Object run(Object[] args)
    {
        Object[] state = this.state;
        // Ignores run's args; state must hold dialog, view and join point in this order.
        AudioLinkListViewDialog.handleClick((AudioLinkListViewDialog)state[0], (View)state[1], (JoinPoint)state[2]);
        return null;
    }
}
