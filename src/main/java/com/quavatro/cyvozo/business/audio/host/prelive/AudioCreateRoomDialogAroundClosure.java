/*
 * AroundClosure whose run ignores args and calls AudioCreateRoomDialog.onClickBody with the
 * dialog, the View and the JoinPoint held in state slots 0, 1 and 2. It then returns null.
 */
package com.quavatro.cyvozo.business.audio.host.prelive;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class AudioCreateRoomDialogAroundClosure extends AroundClosure {
    public AudioCreateRoomDialogAroundClosure(Object[] state) {
        super(state);
    }
    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        AudioCreateRoomDialog.onClickBody((AudioCreateRoomDialog)state[0], (View)state[1], (JoinPoint)state[2]);
        return null;
    }
}
