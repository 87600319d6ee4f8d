/*
 * Lets AspectJ around advice resume an intercepted GuideIMChatTopView click by handing the
 * captured state to the view's static click handler.
 */
package com.quavatro.cyvozo.business.push.guide.view;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class GuideIMChatTopClickClosure extends AroundClosure {

    public GuideIMChatTopClickClosure(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        // The args passed to run are ignored; state must hold the owning view, the clicked View
        // and the join point.
        Object[] state = this.state;
        GuideIMChatTopView.handleClick((GuideIMChatTopView)state[0],(View)state[1],(JoinPoint)state[2]);
        return null;
    }

}
