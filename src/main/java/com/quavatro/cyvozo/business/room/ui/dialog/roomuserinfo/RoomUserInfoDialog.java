/*
 * Room user-info dialog, built on an Activity, that uses the shared room user-info layout. It
 * keeps the relation-change listener only while attached; detaching clears it, so the dialog no
 * longer holds the caller's listener.
 */
package com.quavatro.cyvozo.business.room.ui.dialog.roomuserinfo;

import android.app.Activity;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.business.user.account.ui.portrait.RelationChangeListener;
import com.quavatro.cyvozo.common.plugin.model.UserModel;

public class RoomUserInfoDialog extends RoomUserInfoBaseDialog {

    private static final String TAG = RoomUserInfoDialog.class.getSimpleName();

    public RoomUserInfoDialog(Activity context) {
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
        // When the dialog is not opened from a room, the passed listener replaces any stored one;
        // onDetachedFromWindow clears it again.
        this.relationChangedListener = onRelationChangedListener;
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        this.relationChangedListener = null;
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }
}
