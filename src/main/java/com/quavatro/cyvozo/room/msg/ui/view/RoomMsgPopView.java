/*
 * A PopupWindow that hosts RoomMsgContentView. It does not take focus, ignores outside touches and
 * has a transparent background. It is shown anchored to a view and closes when the content
 * requests dismissal. Showing and dismissing catch exceptions and only print them.
 */
package com.quavatro.cyvozo.room.msg.ui.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.mainthread.DensityUtils;
import com.quavatro.cyvozo.logger.IKLog;
import com.quavatro.cyvozo.room.msg.model.IMRoomPopMsg;

public class RoomMsgPopView extends PopupWindow {

    Activity activity;

    RoomMsgContentView contentView;

    public RoomMsgPopView(@NonNull Context context) {
        super(context);
        // The context must be an Activity; anything else fails this cast.
        this.activity = (Activity) context;
        initWindow();
    }

    private void initWindow() {
        setAnimationStyle(R.style.inke_room_msg_style);
        setClippingEnabled(true);
        setFocusable(false);

        setWidth(LayoutParams.WRAP_CONTENT);
        setHeight(LayoutParams.WRAP_CONTENT);
        setOutsideTouchable(false);

        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // Dismiss requests from the content go to this class's guarded dismiss.
        contentView = new RoomMsgContentView(activity,()->{
            dismiss();
        });

        setContentView(contentView);


    }

    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    public void showBelow(View view) {
        // A window already on screen is left in place, and only its content changes. The vertical
        // offset of minus 102 dp pulls it up over the anchor's lower edge, and Gravity.RIGHT
        // aligns it to the right.
        if (!isShowing()) {
            try {
                showAsDropDown(view, 0, -DensityUtils.dp2px(activity, 102.0F), Gravity.RIGHT);
            }catch (Exception e) {
                IKLog.error("show exception");
                e.printStackTrace();
            }
        }
    }

    public void setMsg(IMRoomPopMsg imRoomPopMsg) {
        if (contentView != null) {
            contentView.showMsg(imRoomPopMsg);
        }
    }

    @Override
    public void dismiss() {
        // The isShowing check makes the repeated requests from a single swipe harmless.
        if (isShowing()) {
            try {
                super.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
