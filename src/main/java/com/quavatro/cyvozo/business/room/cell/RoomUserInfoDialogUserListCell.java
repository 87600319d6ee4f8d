/*
 * A user list row shown inside the room user info dialog, with a narrower name and its own tap
 * handling. Clicks go through onClick, which wraps them in a RoomUserInfoDialogClickClosure for
 * RoomVisitorAspect.aroundOnClick; the closure's run calls handleClick. handleClick tells follow
 * taps from other taps by view id, and both paths read the UserModel from the clicked view's tag.
 */
package com.quavatro.cyvozo.business.room.cell;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.business.room.model.manager.RoomManager;
import com.quavatro.cyvozo.business.room.ui.dialog.roomuserinfo.MyRoomUserInfoDialog;
import com.quavatro.cyvozo.business.user.account.ui.view.cell.UserListCell;
import com.quavatro.cyvozo.business.user.visitor.aspect.RoomVisitorAspect;
import com.quavatro.cyvozo.common.plugin.model.UserModel;
import com.quavatro.cyvozo.mechanism.event.MessageDispatcher;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 * 互动人Cell（在用户信息浮层中）
 */
public class RoomUserInfoDialogUserListCell extends UserListCell {

    @Override
    protected void initViews2() {
        super.initViews2();
        // Caps the name width at dimens_dip_85 converted to pixels, applied after the base view
        // setup in super.initViews2.
        nameView.setMaxWidth(ResourceUtils.getContext().getResources().getDimensionPixelSize(R.dimen.dimens_dip_85));
    }

    public RoomUserInfoDialogUserListCell(Context _context) {
        super(_context);
    }

    @Override
    public void onClick(View v) {
        // Same wrapping as the header holder: this cell is both this and target, v is the
        // argument, and clickJoinPoint supplies the static part.
        RoomVisitorAspect.getInstance().aroundOnClick(new RoomUserInfoDialogClickClosure(new Object[]{this, v, Factory.makeJP(clickJoinPoint, this, this, v)}).linkClosureAndJoinPoint(69648));
    }

    static final void handleClick(RoomUserInfoDialogUserListCell cell, View v, JoinPoint joinPoint) {
        // Only the follow icon is handled specially; any other id opens a new user info dialog for
        // the tagged user, with this cell passed to setData2.
        switch (v.getId()) {
            case R.id.img_follow:
                cell.followUser((UserModel) v.getTag());
                break;
            default:
                // The cell's context must be an Activity for this cast to succeed.
                MyRoomUserInfoDialog dialog = new MyRoomUserInfoDialog((Activity) cell.getContext());
                dialog.setData2((UserModel) v.getTag(), true, cell, "");
                MessageDispatcher.getInstance().dispatch(3036, 0, 0, dialog);
                dialog.setPrivateChatListener(RoomManager.ins().privateChatListener);
                dialog.show();
                break;
        }
    }


    /**
     * Built once at class initialization, before any instance can call onClick.
     */
    private static JoinPoint.StaticPart clickJoinPoint;

    static {
        initJoinPoint();
    }

    private static void initJoinPoint() {
        Factory factory = new Factory("RoomUserInfoDialogUserListCell.java", RoomUserInfoDialogUserListCell.class);
        clickJoinPoint = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.quavatro.cyvozo.business.room.cell.RoomUserInfoDialogUserListCell", "android.view.View", "v", "", "void"), 37);
    }
}
