/*
 * Turns a tap on a member row's invite button into a mic request for that member. The tap is
 * routed through RoomVisitorAspect.aroundOnClick inside a MemberClickClosure, and that closure's
 * run calls handleClick.
 */
package com.quavatro.cyvozo.business.audio.club.manage.ui;

import android.view.View;

import com.quavatro.cyvozo.business.user.visitor.aspect.RoomVisitorAspect;
import com.quavatro.cyvozo.common.plugin.model.UserModel;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

class MemberAdapter$MemberHolder$1 implements View.OnClickListener {

    /**
     * Static description of onClick, made once in the static initializer and reused to build the
     * JoinPoint for every click.
     */
    private static JoinPoint.StaticPart joinPoint;

    final MemberAdapter.MemberHolder holder;
    final MemberAdapter adapter;

    private static void createJoinPoint() {
        Factory factory = new Factory("MemberAdapter.java", MemberAdapter$MemberHolder$1.class);
        joinPoint = factory.makeSJP("method-execution", factory.makeMethodSig("1",
                "onClick", "com.quavatro.cyvozo.business.audio.club.manage.ui.MemberAdapter$MemberHolder$1",
                "android.view.View", "", "", "void"), 103);
    }

    static {
        MemberAdapter$MemberHolder$1.createJoinPoint();
    }

    MemberAdapter$MemberHolder$1(MemberAdapter.MemberHolder holder, MemberAdapter adapter) {
        this.holder = holder;
        this.adapter = adapter;
    }

    /**
     * Looks up the row's UserModel when the button is tapped, using the holder's current adapter
     * position, and passes its id to requestMic.
     */
    static final void handleClick(MemberAdapter$MemberHolder$1 owner, View v, JoinPoint point) {
        UserModel clubUserModel = (UserModel) owner.adapter.getItems().get(owner.holder.getAdapterPosition());
        owner.adapter.presenter.requestMic(clubUserModel.id);
    }

    @Override
    public void onClick(View view) {
        // the click is run through the visitor aspect before handleClick
        JoinPoint point = Factory.makeJP(joinPoint, this, this, view);
        RoomVisitorAspect aspect = RoomVisitorAspect.getInstance();
        // The element order is the contract with MemberClickClosure.run, which casts slots 0, 1
        // and 2 back to this type, View and JoinPoint.
        Object[] args = new Object[]{this, view, point};
        aspect.aroundOnClick(new MemberClickClosure(args).linkClosureAndJoinPoint(69648));
    }
}
