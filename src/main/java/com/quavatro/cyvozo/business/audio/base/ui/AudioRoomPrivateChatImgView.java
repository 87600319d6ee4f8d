/*
 * Shows the private-chat entry icon with an unread badge and opens the contacts list dialog when
 * tapped. While attached to a window it listens on the default EventBus. An IntChangeNotice makes
 * the badge re-read the count from ChatRemindManager rather than from the event, and a
 * LiveCreatedEvent closes an open contacts dialog. The last dialog opened is kept so callers can
 * ask whether it is still showing.
 */
package com.quavatro.cyvozo.business.audio.base.ui;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.utils.android.ClickFilter;
import com.quavatro.cyvozo.business.imchat.dialog.IMChatContactsListDialog;
import com.quavatro.cyvozo.business.imchat.event.IntChangeNotice;
import com.quavatro.cyvozo.business.imchat.manager.ChatRemindManager;
import com.quavatro.cyvozo.business.imchat.view.badgeview.IMChatBadgeView;
import com.quavatro.cyvozo.common.widget.CustomBaseViewRelative;
import com.quavatro.cyvozo.mechanism.event.LiveCreatedEvent;
import com.quavatro.cyvozo.mechanism.event.TypeEvent;
import com.quavatro.cyvozo.room.msg.ui.event.RoomMessageEvent;

import de.greenrobot.event.EventBus;

public class AudioRoomPrivateChatImgView extends CustomBaseViewRelative implements View.OnClickListener {
    public ImageView privateChatImg;
    private IMChatBadgeView badgeView;
    /**
     * The value is passed to each contacts dialog and stays an empty string until setFrom is
     * called.
     */
    private String from = "";
    /**
     * This holds the most recent dialog and is replaced on every accepted tap. It is read by
     * isDialogShowing and the LiveCreatedEvent handler.
     */
    private IMChatContactsListDialog contactsDialog;

    public AudioRoomPrivateChatImgView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.audio_room_private_chat_img;
    }

    @Override
    protected void initViews() {
        privateChatImg = (ImageView) findViewById(R.id.img_private_chat);
        privateChatImg.setOnClickListener(this);

        // The badge is created in code and attached over the icon rather than declared in the
        // layout.
        badgeView = new IMChatBadgeView(getContext());
        badgeView.setTargetView(privateChatImg);
        // The badge shows the count at creation; later changes arrive through IntChangeNotice.
        refreshUnreadCount();

    }

    @Override
    protected void onDetachedFromWindow() {
        // Unregistering before super stops count and live-created events from reaching a detached
        // view.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // The guard keeps reattachment from registering this view a second time.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    public void setFrom(String model) {
        this.from = model;
    }

    private void refreshUnreadCount() {
        int allUnread = ChatRemindManager.getInstance().getChatRemindCount();
        setUnReadCount(allUnread);
    }

    private void setUnReadCount(int unReadCount) {
        badgeView.setCount(unReadCount);
    }

    /**
     * If the chat remind count update , after update the count.
     *
     * @param countEvent chat remind count event
     */
    public void onEventMainThread(IntChangeNotice countEvent) {
        if (countEvent != null) {
            // Only change type 1 refreshes the badge, and every other type is ignored.
            switch (countEvent.changeType) {
                case 1:
                    refreshUnreadCount();
                    break;
                default:
                    break;
            }
        }
    }

    public void onEventMainThread(LiveCreatedEvent liveCreatedEvent) {
        if (liveCreatedEvent != null) {
            // The dialog is dismissed only when one exists and is currently showing.
            if (this.isDialogShowing()) {
                contactsDialog.dismiss();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_private_chat:
                // Taps on this view within 500 ms of the previous accepted one are dropped.
                if (!ClickFilter.isFastClick(500, v)) {
                    // This event is posted before the dialog is built, and the RoomMessageEvent
                    // below is posted even if building or showing the dialog threw.
                    EventBus.getDefault().post(new TypeEvent(4));

                    try {
                        // A non-Activity context makes the cast throw; the try block catches that
                        // and only prints it.
                        contactsDialog = new IMChatContactsListDialog((android.app.Activity) getContext(), from);
                        contactsDialog.show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    EventBus.getDefault().post(new RoomMessageEvent());

                }
                break;
            default:
                break;
        }

    }

    public boolean isDialogShowing() {
        // This returns false before the first tap and after the dialog has been closed.
        return contactsDialog != null && contactsDialog.isShowing();
    }
}
