/*
 * Shows a room user-info dialog that listens on EventBus for block and unblock results while it is
 * attached to a window. Results for other users are ignored. For the bound user, each outcome
 * shows a toast and successes close the dialog. A successful block also unfollows the user if they
 * were followed and records a tracking action.
 */
package com.quavatro.cyvozo.business.room.ui.dialog.roomuserinfo;

import android.content.Context;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.dialog2.ToastUtil;
import com.quavatro.cyvozo.business.user.account.model.UserInfoCtrl;
import com.quavatro.cyvozo.business.user.account.ui.portrait.RelationChangeListener;
import com.quavatro.cyvozo.common.plugin.model.UserModel;
import com.quavatro.cyvozo.mechanism.event.StateEvent;
import com.quavatro.cyvozo.mechanism.log.LegacyTrackers;
import com.quavatro.cyvozo.mechanism.servicecenter.user.UserService;

import de.greenrobot.event.EventBus;

public class MyRoomUserInfoDialog extends RoomUserInfoBaseDialog {

    private static final String TAG = MyRoomUserInfoDialog.class.getSimpleName();

    public MyRoomUserInfoDialog(Context context) {
        super(context);
    }

    @Override
    public void bindUser(UserModel user, boolean isFromRoom, RelationChangeListener onRelationChangedListener, String from) {
        super.bindUser(user, isFromRoom, onRelationChangedListener, from);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.new_dialog_room_userinfo;
    }

    @Override
    protected void setNotFromRoom(RelationChangeListener onRelationChangedListener) {
        this.relationChangedListener = onRelationChangedListener;
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The guard skips a second registration if the dialog is attached again without a detach
        // in between, because EventBus rejects registering the same subscriber twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Unregistering on detach stops result events from reaching a dialog that is no longer
        // shown.
        EventBus.getDefault().unregister(this);
    }

    /**
     * EventBus delivers each posted StateEvent here on the main thread, so the toasts and dismiss
     * run on the UI thread. Only events whose userId equals the bound user's id are handled.
     */
    public void onEventMainThread(StateEvent event) {
        if (event != null && this.user != null && event.userId == this.user.id) {
            if (event.state == 3) {//解除拉黑成功
                ToastUtil.show("解除拉黑成功");
                dismiss();
            } else if (event.state == 4) {//解除拉黑失败
                // On either failure the dialog stays open, and the toast asks the user to reopen
                // the page and retry.
                ToastUtil.show("解除拉黑失败，请再次进入此页面重试");
            } else if (event.state == 0) { //拉黑成功
                ToastUtil.show("拉黑成功");
                //拉黑后也刷新关注状态，并记录track
                if (user != null) {
                    if (user.isFollowing) {
                        // The tracking action is sent before the unfollow request, whatever that
                        // request's outcome.
                        LegacyTrackers.sendFollowAction(user.id, "otheruc", "2", " ", " ", " ", " ");
                        //取消关注
                        UserInfoCtrl.getImpl().unfollowUser(user, new UserService.FollowStatusCallback() {
                            @Override
                            public void onStart() {
                            }

                            @Override
                            public void onFollowStatus(boolean isFollow) {
                                // Writes the reported follow state back onto the bound user model,
                                // which may already belong to a dismissed dialog.
                                MyRoomUserInfoDialog.this.user.isFollowing = isFollow;
                            }

                            @Override
                            public void onFail() {
                            }
                        });
                    }
                }
                dismiss();
            } else if (event.state == 1) { //拉黑失败
                ToastUtil.show("拉黑失败，请再次进入此页面重试");
            }
        }
    }
}
