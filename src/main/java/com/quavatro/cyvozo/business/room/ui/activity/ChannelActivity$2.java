/*
 * Handles the close button of the floating preview, routed through RoomVisitorAspect like the
 * preview tap. When a stream URL was given, the body reports a close event, clears isFloating,
 * stops the shared static player and hides the preview container.
 */
package com.quavatro.cyvozo.business.room.ui.activity;

import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.view.View;

import com.quavatro.cyvozo.business.user.visitor.aspect.RoomVisitorAspect;
import com.quavatro.cyvozo.mechanism.track.Trackers;
import com.quavatro.cyvozo.mechanism.track.codegen.TrackLiveFloatClose;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 * Close button of the floating preview. onClick hands a ChannelSecondClickClosure to
 * RoomVisitorAspect.aroundOnClick; the body is onClickBody.
 */
class ChannelActivity$2 implements View.OnClickListener {
    /**
     * Built once when the class loads and reused by every JoinPoint that onClick makes.
     */
    private static JoinPoint.StaticPart onClickStaticPart;
    final  ChannelActivity activity;

    static {
        initStaticParts();
    }

    private static void initStaticParts() {
        Factory factory = new Factory("ChannelActivity.java", ChannelActivity$2.class);
        onClickStaticPart = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onClick", "com.quavatro.cyvozo.business.room.ui.activity.ChannelActivity$2",
                "android.view.View", "view", "", "void"), 224);
    }

    ChannelActivity$2(final  ChannelActivity activity) {
        this.activity = activity;
    }


    @Override
    public void onClick(View view) {
        JoinPoint jp = Factory.makeJP(onClickStaticPart, this, this, view);
        RoomVisitorAspect aspect = RoomVisitorAspect.getInstance();
        // Order matches onClickBody's parameters: listener, view, join point.
        Object[] args = {this, view, jp};
        aspect.aroundOnClick(new ChannelSecondClickClosure(args).linkClosureAndJoinPoint(69648));
    }

    static final void onClickBody(ChannelActivity$2 listener, View view, JoinPoint jp) {
        // The listener is only attached when the activity has a stream URL, so this check repeats
        // that setup condition.
        if(!TextUtils.isEmpty(listener.activity.streamUrl)) {
            Trackers.sendTrackData(new TrackLiveFloatClose());
            // With isFloating false, a later back press no longer opens the room screen.
            listener.activity.isFloating = false;
            if(ChannelActivity.player != null && ChannelActivity.player.isPlaying()) {
                // The display is detached only while the player is playing, before the stop below.
                ChannelActivity.player.setDisplay((SurfaceHolder) null);
            }
            ChannelActivity.player.stop();
            listener.activity.container.setVisibility(View.GONE);
        }


    }
}
