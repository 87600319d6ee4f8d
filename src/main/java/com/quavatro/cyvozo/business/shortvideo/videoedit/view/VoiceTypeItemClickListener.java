/*
 * Click listener for one voice type list item, holding its holder, its VoiceType and the panel's
 * VoiceTypeClickListener. Each tap builds a JoinPoint from the static descriptor and wraps this
 * listener, the view and the JoinPoint in a closure for the visitor aspect. When the closure runs,
 * handleClick reports the voice type onward, which in VideoVoiceRecordView returns the pager to
 * page 0 and stores the choice.
 */
package com.quavatro.cyvozo.business.shortvideo.videoedit.view;

import android.view.View;

import com.quavatro.cyvozo.business.user.visitor.aspect.RoomVisitorAspect;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

class VoiceTypeItemClickListener implements View.OnClickListener {
    /**
     * Built once in the static initializer and shared by all instances.
     */
    private static JoinPoint.StaticPart clickStaticPart;
    final VideoVoiceRecordView.VoiceTypeItemHolder holder;
    final VoiceTypeClickListener listener;
    final VideoVoiceRecordView.VoiceType voiceType;

    static {
        initStaticParts();
    }

    private static void initStaticParts() {
        Factory factory = new Factory("VideoVoiceRecordView.java", VoiceTypeItemClickListener.class);
        clickStaticPart = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.quavatro.cyvozo.business.shortvideo.videoedit.view.VideoVoiceRecordView$VoiceTypeItemHolder$1", "android.view.View", "v", "", "void"), 532);
    }

    VoiceTypeItemClickListener(VideoVoiceRecordView.VoiceTypeItemHolder holder, VoiceTypeClickListener listener, VideoVoiceRecordView.VoiceType voiceType) {
        this.holder = holder;
        this.listener = listener;
        this.voiceType = voiceType;
    }

    /**
     * Reports the holder's itemView, the view this listener is attached to in bind; v and point
     * are not read.
     */
    static final void handleClick(VoiceTypeItemClickListener clickListener, View v, JoinPoint point) {
        clickListener.listener.onVoiceTypeClick(clickListener.holder.itemView, clickListener.voiceType);
    }

    // Runs the click through the visitor aspect, which calls handleClick.
    @Override
    public void onClick(View v) {
        JoinPoint point = Factory.makeJP(clickStaticPart, this, this, v);
        RoomVisitorAspect aspect = RoomVisitorAspect.aspectOf();
        Object[] args = {this, v, point};
        aspect.aroundVisitors(new VoiceTypeItemClickClosure(args).linkClosureAndJoinPoint(69648));
    }
}
