/*
 * Click handler for the dialog's reset button. It closes the dialog, then either opens the
 * dialog's clear menu when the room is an audio club or posts a LiveUid event on the EventBus
 * carrying the room id and the linked user's id. onClick routes the click through
 * RoomVisitorAspect, and the work itself is in handleClick.
 */
package com.quavatro.cyvozo.business.audio.makefriend;

import android.view.View;

import com.quavatro.cyvozo.base.ui.toast.ToastUtils;
import com.quavatro.cyvozo.business.audio.makefriend.model.LiveUid;
import com.quavatro.cyvozo.business.user.visitor.aspect.RoomVisitorAspect;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;

import de.greenrobot.event.EventBus;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

class MakeFriendLoveValueListDialog$1 implements View.OnClickListener {
    final MakeFriendLoveValueListDialog dialog;
    /**
     * This is the same LiveModel the dialog stores, since the dialog's constructor passes its live
     * argument to both, so the isAudioClub check and the posted room id refer to one room.
     */
    final LiveModel liveModel;

    MakeFriendLoveValueListDialog$1(MakeFriendLoveValueListDialog dialog, LiveModel liveModel) {
        this.dialog = dialog;
        this.liveModel = liveModel;
    }

    @Override
    public void onClick(View v) {
        JoinPoint point = Factory.makeJP(clickJoinPoint, this, this, v);
        RoomVisitorAspect aspect = RoomVisitorAspect.getInstance();
        // The woven click body runs through the aspect's around advice
        Object[] os = {this, v, point};
        aspect.aroundOnClick(new LoveValueListDialog1ClickClosure(os).linkClosureAndJoinPoint(69648));
    }

    private static void initJoinPoints() {
        Factory factory = new Factory("MakeFriendLoveValueListDialog.java", MakeFriendLoveValueListDialog$1.class);
        clickJoinPoint = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.quavatro.cyvozo.business.audio.makefriend.MakeFriendLoveValueListDialog$1", "android.view.View", "v", "", "void"), 112);
    }

    static final void handleClick(MakeFriendLoveValueListDialog$1 listener, View v, JoinPoint point) {
        listener.dialog.dismiss();
        if (listener.liveModel.isAudioClub()) {
            listener.dialog.showClearMenu();
        } else {
            EventBus.getDefault().post(new LiveUid(listener.dialog.liveModel.id, listener.dialog.linkInfo.u.id));
        }

        // The toast is shown on both paths, including the club path where no menu item has been
        // picked yet.
        ToastUtils.show("重置真爱值");
    }

    private static JoinPoint.StaticPart clickJoinPoint;

    static {
        initJoinPoints();
    }
}
