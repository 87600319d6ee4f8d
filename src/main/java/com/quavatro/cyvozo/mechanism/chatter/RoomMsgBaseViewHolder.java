/*
 * Default public chat row: a single text view whose size and maximum width come from shared
 * settings and whose color follows the sender's gender. A click opens a user info dialog for the
 * sender, and a long press posts the sender's display nick. The base constructor calls initViews,
 * so the views are wired before any bindData. bindData stores the message that both click handlers
 * read later. Subclasses can change sizing through getTextSize and, within this package,
 * getMaxWidth.
 */
package com.quavatro.cyvozo.mechanism.chatter;

import android.app.Activity;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.business.room.entity.PublicMessage;
import com.quavatro.cyvozo.business.room.model.manager.RoomManager;
import com.quavatro.cyvozo.business.room.ui.dialog.roomuserinfo.MyRoomUserInfoDialog;
import com.quavatro.cyvozo.business.room.ui.dialog.roomuserinfo.RoomUserInfoBaseDialog;
import com.quavatro.cyvozo.business.room.ui.dialog.roomuserinfo.RoomUserInfoDialog;
import com.quavatro.cyvozo.business.room.ui.state.NickState;
import com.quavatro.cyvozo.common.audio.TextStyleHelper;
import com.quavatro.cyvozo.common.audio.UserViewHelper;
import com.quavatro.cyvozo.mechanism.event.MessageDispatcher;

import de.greenrobot.event.EventBus;

public class RoomMsgBaseViewHolder extends MsgBaseViewHolder implements View.OnLongClickListener {
    public static int layoutResId = R.layout.cell_room_publicchat;

    protected TextView contentView;
    protected boolean clickEnabled = false;
    protected String placeholder = "";
    protected PublicMessage message;
    protected String viewType;
    private boolean menuShown = false;
    private RoomUserInfoBaseDialog.PrivateChatListener fallbackListener;

    public RoomMsgBaseViewHolder(View itemView) {
        super(itemView);
    }

    public RoomMsgBaseViewHolder(View itemView, String viewType) {
        this(itemView);
        this.viewType = viewType;
    }

    @Override
    protected void initViews() {
        // This runs from MsgBaseViewHolder's constructor, before this class's field initializers.
        // contentView has no initializer, so the view assigned here is kept.
        contentView = (TextView) this.findViewById(R.id.txt_chat_content);
        // A mask of 0 turns off automatic link detection in the text.
        contentView.setAutoLinkMask(0);
        contentView.setOnClickListener(this);
        contentView.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.getTextSize());
        int maxWidth = this.getMaxWidth();
        contentView.setMaxWidth(maxWidth);
        contentView.setOnLongClickListener(this);
    }

    int getMaxWidth() {
        return ChatterWidth.getMaxWidth();
    }

    @Override
    public void bindData(PublicMessage item, int position) {
        super.bindData(item, position);
        // The size is reapplied on every bind, so a changed default from TextStyleHelper also
        // reaches recycled rows.
        contentView.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.getTextSize());
        this.message = item;
        if (item != null) {

            // A message without fromUser keeps whatever color the recycled view last showed.
            if (item.fromUser != null) {
                if (item.fromUser.gender == 1) {
                    contentView.setTextColor(maleNameColor);
                } else {
                    contentView.setTextColor(defaultNameColor);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Only the content view is registered for clicks in this class.
        switch (v.getId()) {
            case R.id.txt_chat_content:
                if (message == null) return;
                if (message.fromUser != null) {
                    if (null == this.itemView) return;
                    RoomUserInfoBaseDialog roomUserInfoDialog;
                    if (RoomManager.isCreator()) {
                        // The itemView context is cast to Activity, so these rows must be inflated
                        // with an Activity context.
                        roomUserInfoDialog = new MyRoomUserInfoDialog((Activity) this.itemView.getContext());
                    } else {
                        roomUserInfoDialog = new RoomUserInfoDialog((Activity) this.itemView.getContext());
                    }

                    roomUserInfoDialog.bindUser(message.fromUser, true, null, "");
                    // RoomManager's shared listener takes precedence; fallbackListener is passed
                    // only when that listener is null.
                    if (RoomManager.ins().privateChatListener == null) {
                        roomUserInfoDialog.setPrivateChatListener(fallbackListener);
                    } else {
                        roomUserInfoDialog.setPrivateChatListener(RoomManager.ins().privateChatListener);
                    }
                    // The dialog is posted to MessageDispatcher under code 3036 before it is
                    // shown.
                    MessageDispatcher.getInstance().postMessage(3036, 0, 0, roomUserInfoDialog);
                    roomUserInfoDialog.show();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onLongClick(View v) {
        // Returning true consumes the long press, so no click follows; each skipped case returns
        // false and lets the press fall through.
        if (message == null) return false;
        // 长摁 加@
        if (message.fromUser != null && !this.isCurrentUser(message.fromUser)) {
            if (null == this.itemView) return false;
            try {
                // The viewer's own lines were excluded by isCurrentUser, so only another user's
                // display nick is posted as a NickState.
                EventBus.getDefault().post(new NickState(UserViewHelper.getDisplayNickName(message.fromUser.nick, message.fromUser.id)));
                return true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    protected int getTextSize() {
        return TextStyleHelper.getDefaultTextSize();
    }

}
