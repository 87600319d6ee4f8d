/*
 * Shows a bottom-sheet notice with a title, a message built from a limit time, and an optional
 * remaining-time line. When called, setRemainTime colours part of that line and enables the
 * confirm button only while the remaining time is above zero. The constructor casts its context to
 * Activity, so it must be given an Activity. show() and dismiss() set and clear the shared
 * UserInfoDialogState flag, but only while RoomManager reports the user is in a room.
 */
package com.quavatro.cyvozo.business.audio.share;

import android.app.Activity;
import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.mainthread.DensityUtils;
import com.quavatro.cyvozo.business.room.model.manager.RoomManager;
import com.quavatro.cyvozo.business.room.ui.dialog.roomuserinfo.UserInfoDialogState;
import com.quavatro.cyvozo.common.widget.dialog.CustomBottomSheetDialog;

public class AudioRoomNoticeDialog extends CustomBottomSheetDialog {
    private static final String TAG = AudioRoomNoticeDialog.class.getSimpleName();

    private TextView confirmButton;
    private TextView titleView;
    private TextView contentView;
    private TextView remainView;

    public AudioRoomNoticeDialog(Context context) {
        super(context, R.style.Room_User_BottomShowDialog);
        // Throws ClassCastException if the context passed in is not an Activity.
        setOwnerActivity((Activity) context);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_room_share_notice, null);
        confirmButton = (TextView) view.findViewById(R.id.tv_notify_confirm);
        titleView = (TextView) view.findViewById(R.id.tv_notify_title);
        contentView = (TextView) view.findViewById(R.id.tv_notify_content);
        remainView = (TextView) view.findViewById(R.id.tv_notify_remain);

        // The height is fixed at 233dp converted to pixels.
        setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtils.dip2px(context, 233.0F)));
        // Tapping outside the sheet cancels it, which also goes through dismiss().
        setCanceledOnTouchOutside(true);
    }

    public void show() {
        super.show();
        // The shared flag is raised only after the dialog is shown, and only while inside a room.
        if (RoomManager.ins().isInRoom) {
            UserInfoDialogState.getInstance().setDialogShowing(true);
        }
    }

    public void dismiss() {
        // The isShowing() guard stops a second dismiss call from clearing the shared flag again.
        if (isShowing()) {
            super.dismiss();
            if (RoomManager.ins().isInRoom) {
                UserInfoDialogState.getInstance().setDialogShowing(false);
            }
        }
    }

    public void setOnConfirmClickListener(View.OnClickListener listener) {
        this.confirmButton.setOnClickListener(listener);
    }

    public void setNoticeTitle(String title) {
        this.titleView.setText(title);
    }

    public void setLimitTime(int limitTime) {
        // The limit time fills the format specifier in the string resource.
        this.contentView.setText(String.format(getContext().getString(R.string.share_notify_favorite_content), limitTime));
    }

    public void setRemainTime(int remainTime) {
        SpannableString ss = new SpannableString(String.format(getContext().getString(R.string.share_notify_favorite_remain), remainTime));
        // Colours the text from index 5 up to two characters before the end. For a 14-character
        // string that is indices 5 to 11. setSpan throws IndexOutOfBoundsException if the text is
        // shorter than 7 characters, because the end would then come before the start.
        ss.setSpan(new ForegroundColorSpan(0xFFFF6793), 5, ss.length() - 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        this.remainView.setText(ss);
        // The remaining-time line is made visible only by this call.
        this.remainView.setVisibility(View.VISIBLE);

        // A remaining time of zero or less disables confirm.
        this.confirmButton.setEnabled(remainTime > 0);
    }
}
