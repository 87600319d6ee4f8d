/*
 * Asks for confirmation before cutting a mic seat's link. onClick routes the tap through
 * RoomVisitorAspect.aroundOnClick inside a MicActionClosure. handleActionClick then reads the seat
 * and builds a two-button tip dialog. The changeUserSlot call itself is left to the dialog's right
 * button in MicAdapter$MicHolder$2$3.
 */
package com.quavatro.cyvozo.business.audio.club.manage.ui;

import android.view.View;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.business.audio.club.msg.AudioLinkInfo;
import com.quavatro.cyvozo.business.user.visitor.aspect.RoomVisitorAspect;
import com.quavatro.cyvozo.common.functional.Optional;
import com.quavatro.cyvozo.common.widget.dialog.TipDialogs;
import com.quavatro.cyvozo.mechanism.user.UserManager;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

class MicAdapter$MicHolder$2 implements View.OnClickListener {

    /**
     * Shared static part made by the static initializer and reused to build each click's
     * JoinPoint.
     */
    private static JoinPoint.StaticPart joinPoint;

    final MicAdapter.MicHolder holder;
    final MicAdapter adapter;

    private static void createJoinPoint() {
        Factory factory = new Factory("MicAdapter.java", MicAdapter$MicHolder$2.class);
        joinPoint = factory.makeSJP("method-execution", factory.makeMethodSig("1",
                "onClick", "com.quavatro.cyvozo.business.audio.club.manage.ui.MicAdapter$MicHolder$2", "android.view.View",
                "", "", "void"), 114);
    }

    static {
        MicAdapter$MicHolder$2.createJoinPoint();
    }

    MicAdapter$MicHolder$2(MicAdapter.MicHolder holder, MicAdapter adapter) {
        this.holder = holder;
        this.adapter = adapter;
    }

    static final void handleActionClick(MicAdapter$MicHolder$2 owner, View v, JoinPoint point) {
        AudioLinkInfo holderModel = (AudioLinkInfo) owner.adapter.getItems().get(owner.holder.getAdapterPosition());
        // A seat without a user falls back to uid 0, and the nick to the orElse default.
        Integer uid = (Integer) Optional.ofNullable(holderModel.u).map(new MicAdapter$MicHolder$2$1(owner)).orElse(Integer.valueOf(0));
        String nick = (String) Optional.ofNullable(holderModel.u).map(new MicAdapter$MicHolder$2$2(owner)).orElse("");

        // The dialog text includes the nick only when the seat holds someone other than the
        // current user. The cancel and cut labels come from string resources.
        TipDialogs.showTitledTip(owner.holder.getContext(),
                "".concat(UserManager.getInstance().getUid() == uid.intValue() ? "" : nick).concat(""),
                ResourceUtils.getString(R.string.audio_cut_link_cancel),
                ResourceUtils.getString(R.string.audio_cut_link_cut), new MicAdapter$MicHolder$2$3(owner, uid, holderModel));
    }

    @Override
    public void onClick(View view) {
        // the click is run through the visitor aspect before handleActionClick
        JoinPoint point = Factory.makeJP(joinPoint, this, this, view);
        RoomVisitorAspect aspect = RoomVisitorAspect.getInstance();
        // The order matches the casts MicActionClosure.run makes on slots 0 to 2.
        Object[] args = new Object[]{this, view, point};
        aspect.aroundOnClick(new MicActionClosure(args).linkClosureAndJoinPoint(69648));
    }
}
