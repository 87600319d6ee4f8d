/*
 * Runs the chat input row of an audio room: an EditText and a send button inflated from room_chat.
 * A send passes from onClick through the RoomManager forbid-chat and rate-limit checks, then
 * getChatContent, then sendMessage, which builds a local PublicMessage for
 * PublicMessageDispatcher, and ends with clearChatInput. A user picked through onReply becomes
 * privateChatUser. That user's "@nick  " prefix is written into the input and the message carries
 * their id as toUserId. setRoomId should be called before sending, since the message is built from
 * roomId.
 */
package com.quavatro.cyvozo.business.audio.base.ui;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.dialog2.ToastUtil;
import com.quavatro.cyvozo.base.utils.AppContexts;
import com.quavatro.cyvozo.business.audio.base.AudioRoomBaseFragment;
import com.quavatro.cyvozo.business.audio.club.ClubManagerInstance;
import com.quavatro.cyvozo.business.room.entity.PublicMessage;
import com.quavatro.cyvozo.business.room.model.manager.PublicMessageDispatcher;
import com.quavatro.cyvozo.business.room.model.manager.RoomManager;
import com.quavatro.cyvozo.business.room.ui.dialog.roomuserinfo.RoomUserInfoBaseDialog;
import com.quavatro.cyvozo.common.plugin.model.PrivilegeModel;
import com.quavatro.cyvozo.common.plugin.model.UserModel;
import com.quavatro.cyvozo.common.widget.CustomBaseViewLinear;
import com.quavatro.cyvozo.stats.UmengStats;
import com.quavatro.cyvozo.mechanism.route.DMGT;
import com.quavatro.cyvozo.mechanism.track.Trackers;
import com.quavatro.cyvozo.mechanism.track.codegen.TrackMessEnter;

import de.greenrobot.event.EventBus;

public class AudioRoomChatView extends CustomBaseViewLinear implements TextWatcher, View.OnClickListener, RoomUserInfoBaseDialog.PrivateChatListener {

    protected EditText chatEdit;
    protected Button sendBtn;
    protected String roomId;
    protected View chatView;
    protected View separatorView;

    protected AudioRoomBaseFragment roomFragment;

    /**
     * A null value means the next message is public. onReply sets it, and clearChatInput and
     * resetPrivateUserIfEmpty clear it.
     */
    protected UserModel privateChatUser = null;
    protected String privateChatUserName = ""; // 私聊昵称
    private PrivilegeModel privilegeModel;

    public AudioRoomChatView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRoomDialog(AudioRoomBaseFragment fragment) {
        this.roomFragment = fragment;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.room_chat;
    }

    @Override
    protected void initViews() {
        chatEdit = (EditText) findViewById(R.id.edittext_chat);
        chatEdit.addTextChangedListener(this);
        chatEdit.setHint(R.string.room_chat_text_hint);

        sendBtn = (Button) findViewById(R.id.btn_send);
        sendBtn.setOnClickListener(this);

        chatView = findViewById(R.id.view_chat);

        separatorView = findViewById(R.id.room_chat_seperator);
        separatorView.setVisibility(View.GONE);

    }

    public String getChatContent() {
        String chatContent = "";
        if (null != chatEdit) {
            chatContent = chatEdit.getText().toString();
        }
        if (null != privateChatUser && !TextUtils.isEmpty(privateChatUserName)) {
        }
        return chatContent;
    }

    public void clearChatInput() {
        // Clearing also drops the reply target, so the next message is public. Setting empty text
        // triggers afterTextChanged, which restores the hint.
        chatEdit.setText("");
        privateChatUser = null;
    }

    protected void setPrivateChatUserName(String name) {
        // The two spaces separate the nick from typed text. For nick "Ann" the input becomes "@Ann
        // ", six characters, and the cursor is placed at 6 so typing continues after the prefix.
        privateChatUserName = name + "  ";
        chatEdit.setText(privateChatUserName);
        try {
            // setSelection throws if the index is beyond the text the EditText actually holds.
            // Here the exception is printed and the prefix stays without cursor placement.
            chatEdit.setSelection(privateChatUserName.length());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setPrivilegeModel(PrivilegeModel model) {
        privilegeModel = model;
    }

    /**
     * 显示私聊信息
     */
    public void showPrivateChatName() {
        if (null != privateChatUser) {
            setPrivateChatUserName("@" + privateChatUser.nick);
        }
    }

    /**
     * 显示键盘
     */
    public void showKeyboard() {
        showSoftInput2(context, this.chatEdit);

    }

    /**
     * Puts the cursor in the chat input and brings up the keyboard.
     */
    public void focusInput() {
        if (this.chatEdit != null) {
            this.chatEdit.requestFocus();
            showKeyboard();
        }
    }

    /**
     * 隐藏键盘
     */
    public void hideKeyboard() {
        // The context must be an Activity, or this cast throws.
        hideSoftInput((Activity) context, this.getWindowToken());

    }

    @Override
    public void onClick(View view) {
        int vid = view.getId();
        switch (vid) {
            case R.id.btn_send:
                // The forbid-chat check runs first, so a muted user gets the toast even with an
                // empty input. The typed text is kept.
                if (RoomManager.ins().isForbidChat) {
                    ToastUtil.show(AppContexts.getString4(R.string.room_live_forbidchat));
                    break;
                }
                String strContent = getChatContent();
                // Empty or whitespace-only input is ignored silently and nothing is cleared.
                if (!TextUtils.isEmpty(strContent) && !strContent.trim().isEmpty()) {
                    if (RoomManager.ins().isPlayerRoomChat) {
                        // The rate limit applies only in player room chat mode, and a lastChatTime
                        // of -1 means nothing was sent yet. chatFreq is multiplied by 1000, so it
                        // counts seconds. With chatFreq 3 and a last send 2500 ms ago, 2500 <=
                        // 3000 blocks the send, and exactly 3000 ms is still blocked.
                        if ((-1 != RoomManager.ins().lastChatTime) &&
                                (System.currentTimeMillis() - RoomManager.ins().lastChatTime <= 1000 * RoomManager.ins().chatFreq)) {
                            ToastUtil.show(AppContexts.getString4(R.string.room_live_chattoofast));
                            break;
                        }
                        // The timestamp is stored before the message goes out and only in player
                        // room chat mode; otherwise lastChatTime is left untouched.
                        RoomManager.ins().lastChatTime = System.currentTimeMillis();
                    }
                    this.sendMessage(strContent, privilegeModel);
                    clearChatInput();
                }


                break;

        }

    }

    /**
     * 发送聊天信息
     */
    protected void sendMessage(String strContent, PrivilegeModel privilege_info) {
        // Both branches set the same content, including any "@nick  " prefix, and they differ only
        // in whether toUserId is filled.
        PublicMessage msg = new PublicMessage(roomId);

        msg.type = 1;
        msg.isLocalMessage = true;
        if (null != privateChatUser) {
            msg.toUserId = privateChatUser.id;
            msg.content = strContent;
        } else {
            msg.content = strContent;
        }
        msg.privilege_info = privilege_info;
        PublicMessageDispatcher.getInstance().sendMessage(getContext(), msg);
        // 客户端打点
        UmengStats.reportRoomChat(ClubManagerInstance.getInstance().getShowId());
    }


    @Override
    public void onReply(UserModel user) {

        // A null user leaves the state cleared and does nothing else. A non-null user first
        // notifies the fragment, then replaces whatever was typed with the "@nick  " prefix.
        privateChatUser = user;
        if (null != privateChatUser) {
            if (null != roomFragment) {
                roomFragment.onRoomDataChanged();
            }
            showPrivateChatName();
        }
    }

    /**
     * If the input is empty, the reply target is dropped and the view is taken off the EventBus
     * when it is registered.
     */
    public void resetPrivateUserIfEmpty() {

        String chatContent = getChatContent();
        if (TextUtils.isEmpty(chatContent)) {
            privateChatUser = null;
            if (EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().unregister(this);
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // The watcher is removed so the EditText no longer calls back into this view after detach.
        super.onDetachedFromWindow();

        if (null != chatEdit) {
            chatEdit.removeTextChangedListener(this);
        }
    }

    /**
     * The track event is sent before the chat dialog opens. The view's context must be an Activity
     * for the cast below.
     */
    @Override
    public void onPrivateChat(UserModel userModel) {
        // 做打点
        if (null != userModel) {
            TrackMessEnter trackMessEnter = new TrackMessEnter();
            trackMessEnter.obj_uid = String.valueOf(userModel.id);
            trackMessEnter.enter = "live_user_card";
            Trackers.sendTrackData(trackMessEnter);
            // 打开会话
            DMGT.openChatDialog((android.app.Activity) this.getContext(), userModel, 1,
                    false, "", "mess", "live");

        }
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
        // 什么也不做


    }

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        // 什么都不做

    }

    @Override
    public void afterTextChanged(Editable editable) {
        // When the text becomes empty, for example after clearChatInput, the input hint is set
        // again.
        if (TextUtils.isEmpty(editable)) {
            if (chatEdit != null) {
                chatEdit.setHint(R.string.room_chat_text_hint);

            }
        }
    }


}
