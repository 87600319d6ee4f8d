/*
 * Click handler for the dialog's button layout whose only effect, in handleClick, is to dismiss
 * the owning dialog; onClick routes the click through RoomVisitorAspect first.
 */
package com.quavatro.cyvozo.business.audio.makefriend;

import android.view.View;

import com.quavatro.cyvozo.business.user.visitor.aspect.RoomVisitorAspect;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

class MakeFriendLoveValueListDialog$2 implements View.OnClickListener {
    final MakeFriendLoveValueListDialog dialog;

    MakeFriendLoveValueListDialog$2(MakeFriendLoveValueListDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        JoinPoint point = Factory.makeJP(clickJoinPoint, this, this, v);
        RoomVisitorAspect aspect = RoomVisitorAspect.getInstance();
        // The woven click body runs through the aspect's around advice
        Object[] os = {this, v, point};
        aspect.aroundOnClick(new LoveValueListDialog2ClickClosure(os).linkClosureAndJoinPoint(69648));
    }

    /**
     * Builds the static part of the onClick join point; the static block runs it at class load,
     * before any click can occur.
     */
    private static void initJoinPoints() {
        Factory factory = new Factory("MakeFriendLoveValueListDialog.java", MakeFriendLoveValueListDialog$2.class);
        clickJoinPoint = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.quavatro.cyvozo.business.audio.makefriend.MakeFriendLoveValueListDialog$2", "android.view.View", "v", "", "void"), 124);
    }

    /**
     * Only dismisses the dialog; no event is posted and no reset request is sent.
     */
    static final void handleClick(MakeFriendLoveValueListDialog$2 listener, View v, JoinPoint point) {
        listener.dialog.dismiss();
    }

    private static JoinPoint.StaticPart clickJoinPoint;

    static {
        initJoinPoints();
    }
}
