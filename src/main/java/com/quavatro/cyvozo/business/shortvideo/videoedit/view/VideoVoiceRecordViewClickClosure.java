/*
 * Lets the visitor aspect run a VideoVoiceRecordView click: onClick packs the view, the clicked
 * View and the JoinPoint into state in that order, and run casts them back for handleClick and
 * returns null.
 */
package com.quavatro.cyvozo.business.shortvideo.videoedit.view;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class VideoVoiceRecordViewClickClosure extends AroundClosure {
    public VideoVoiceRecordViewClickClosure(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        VideoVoiceRecordView.handleClick((VideoVoiceRecordView) state[0], (View) state[1], (JoinPoint) state[2]);
        return null;
    }
}
