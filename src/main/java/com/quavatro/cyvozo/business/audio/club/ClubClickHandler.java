/*
 * Handles clicks in an audio club view by wrapping each one in an AspectJ join point and closure
 * for the room visitor aspect's around advice. The static join point part is built once at class
 * load and shared by all instances.
 */
package com.quavatro.cyvozo.business.audio.club;

import android.view.View;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.utils.android.ClickUtils;
import com.quavatro.cyvozo.business.user.visitor.aspect.RoomVisitorAspect;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

public class ClubClickHandler implements View.OnClickListener {
    final AudioClubManager clubManager;

    public ClubClickHandler(AudioClubManager clubManager) {
        this.clubManager = clubManager;
    }

    // The click is routed through the visitor aspect, which runs handleClick via the closure
    @Override
    public void onClick(View v) {
        // The join point records this handler as both this and target, with the clicked view as
        // its only argument.
        JoinPoint joinPoint = Factory.makeJP(staticPart, this, this, v);
        RoomVisitorAspect aspect = RoomVisitorAspect.aspectOf();
        Object[] args = {this, v, joinPoint};
        aspect.aroundOnClick(new ClubClickClosure(args).linkClosureAndJoinPoint(69648));
    }

    private static JoinPoint.StaticPart staticPart;

    static {
        // staticPart must be set before any onClick builds a join point from it.
        initJoinPoint();
    }

    private static void initJoinPoint() {
        Factory factory = new Factory("ClubManager.java", ClubClickHandler.class);
        staticPart = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.quavatro.cyvozo.business.audio.club.ClubManager$4", "android.view.View", "v", "", "void"), 330);
    }

    static final void handleClick(ClubClickHandler clubClickHandler, View v, JoinPoint joinPoint) {
        // Clicks on any other view id do nothing.
        switch (v.getId()) {
            case R.id.audio_room_user_link_btn:
                // Rapid repeat clicks are dropped, so only an accepted click refreshes the mic
                // state.
                if (!ClickUtils.isFastClick(v)) {
                    clubClickHandler.clubManager.refreshMicState();
                    break;
                }
                break;
        }
    }
}
