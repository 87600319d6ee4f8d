/*
 * Turns a tap on a mic seat's mute icon into a setUserMute request that flips that seat's mute
 * state. onClick packs itself, the view and a fresh JoinPoint into a MicMuteClosure for
 * RoomVisitorAspect.aroundOnClick, and the closure's run calls handleMuteClick.
 */
package com.quavatro.cyvozo.business.audio.club.manage.ui;

import android.view.View;

import com.quavatro.cyvozo.business.audio.club.msg.AudioLinkInfo;
import com.quavatro.cyvozo.business.user.visitor.aspect.RoomVisitorAspect;
import com.quavatro.cyvozo.common.functional.Optional;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

class MicAdapter$MicHolder$1 implements View.OnClickListener {

    /**
     * Built once in the static initializer; every click derives its JoinPoint from it.
     */
    private static JoinPoint.StaticPart joinPoint;

    final MicAdapter.MicHolder holder;
    final MicAdapter adapter;

    private static void createJoinPoint() {
        Factory factory = new Factory("MicAdapter.java", MicAdapter$MicHolder$1.class);
        joinPoint = factory.makeSJP("method-execution", factory.makeMethodSig("1",
                "onClick", "com.quavatro.cyvozo.business.audio.club.manage.ui.MicAdapter$MicHolder$1", "android.view.View",
                "", "", "void"), 94);
    }

    static {
        MicAdapter$MicHolder$1.createJoinPoint();
    }

    MicAdapter$MicHolder$1(MicAdapter.MicHolder holder, MicAdapter adapter) {
        this.holder = holder;
        this.adapter = adapter;
    }

    static final void handleMuteClick(MicAdapter$MicHolder$1 owner, View v, JoinPoint point) {
        // The row is read when the icon is tapped, from the holder's current adapter position.
        AudioLinkInfo holderModel = (AudioLinkInfo) owner.adapter.getItems().get(owner.holder.getAdapterPosition());
        // A seat with no user yields -1 through orElse.
        Integer uid = (Integer) Optional.ofNullable(holderModel.u).map(new MicAdapter$MicHolder$1$1(owner)).orElse(Integer.valueOf(-1));
        // Toggle: a seat with mute 1 sends 0, and any other mute value, such as 0, sends 1.
        if (holderModel.mute == 1) {
            owner.adapter.presenter.setUserMute(uid.intValue(), 0);
        } else {
            owner.adapter.presenter.setUserMute(uid.intValue(), 1);
        }
    }

    @Override
    public void onClick(View view) {
        // the click is run through the visitor aspect before handleMuteClick
        JoinPoint point = Factory.makeJP(joinPoint, this, this, view);
        RoomVisitorAspect aspect = RoomVisitorAspect.getInstance();
        // The slot order must match MicMuteClosure.run, which casts index 0, 1 and 2 to this
        // listener, View and JoinPoint.
        Object[] args = new Object[]{this, view, point};
        aspect.aroundOnClick(new MicMuteClosure(args).linkClosureAndJoinPoint(69648));
    }
}
