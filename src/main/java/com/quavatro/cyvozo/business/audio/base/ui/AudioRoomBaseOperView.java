/*
 * Builds the audio room's bottom operation bar. It inflates audio_room_oper, looks up the chat,
 * like, private-chat, link, emoji and music controls, and lets one click listener be shared by
 * four of them. While the view is attached to a window it is registered on the default EventBus,
 * and a StateHolder event switches whether the chat button takes clicks. Subclasses adjust
 * behaviour through empty hooks such as onOperReady. The show and hide methods use their fields
 * without null checks, so initViews must have run first.
 */
package com.quavatro.cyvozo.business.audio.base.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.cyvozo.gift.fullscreen.state.StateHolder;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.business.audio.club.view.AudioUserLinkNewBtn;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;
import com.quavatro.cyvozo.common.widget.CustomBaseViewLinear;

import de.greenrobot.event.EventBus;

public class AudioRoomBaseOperView extends CustomBaseViewLinear {

    private static final String TAG = AudioRoomBaseOperView.class.getSimpleName();

    protected Button chatBtn; // 聊天 公聊
    protected ImageView likeBtn; // 点赞
    protected AudioRoomPrivateChatImgView privateChatImgView; // 私聊
    private AudioUserLinkNewBtn audioUserLinkBtn;
    public ImageView emojiBtn;
    public ImageView musicBtn;


    protected LiveModel liveModel = null;

    public AudioRoomBaseOperView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.audio_room_oper;
    }

    @Override
    protected void initViews() {
        chatBtn = (Button) findViewById(R.id.img_chat);

        likeBtn = (ImageView) findViewById(R.id.img_like);

        privateChatImgView = (AudioRoomPrivateChatImgView) findViewById(R.id.imgChatView);
        // The "live" tag is handed on to the contacts dialog that the private chat view opens when
        // it is clicked.
        privateChatImgView.setFrom("live");

        audioUserLinkBtn = findViewById(R.id.audio_room_user_link_btn);

        emojiBtn = findViewById(R.id.img_emoji_enter);
        // The emoji button starts gone and only showEmojiBtn reveals it. This must come after the
        // lookup above, because hideEmojiBtn dereferences emojiBtn.
        hideEmojiBtn();

        musicBtn = findViewById(R.id.img_audio_music);
        // The hook is called after every lookup, so an overriding subclass sees all fields already
        // set.
        onOperReady();

    }

    public void setData(LiveModel model) {
        liveModel = model;
    }

    /**
     * A null listener returns early and leaves any earlier listeners in place. The private chat
     * view and the link button are not given this listener; the private chat view handles its own
     * image clicks.
     */
    public void setOnOperBtnClickListener(OnClickListener listener) {
        if (null == listener) {
            return;
        }
        if (null != chatBtn) {
            chatBtn.setOnClickListener(listener);
        }
        if (null != likeBtn) {
            likeBtn.setOnClickListener(listener);
        }
        if (emojiBtn != null) {
            emojiBtn.setOnClickListener(listener);
        }
        if (musicBtn != null) {
            musicBtn.setOnClickListener(listener);
        }

    }

    public void onLayoutReady() {

    }

    public void onOperHidden() {

    }

    public void onOperShown() {

    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // The guard keeps a detach and reattach cycle from registering the same view twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Unregistering before super.onDetachedFromWindow stops StateHolder events from reaching a
        // detached view.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDetachedFromWindow();
    }

    /**
     * The handler only toggles clickability and never visibility. A StateHolder with ready false
     * leaves the chat button on screen, but taps on it do nothing.
     */
    public void onEventMainThread(StateHolder stateValue) {
        if (chatBtn != null) {
            if (!stateValue.ready) {
                chatBtn.setClickable(false);
            } else {
                chatBtn.setClickable(true);
            }
        }
    }

    public void showLikeBtn() {
        likeBtn.setVisibility(View.VISIBLE);
    }

    public AudioUserLinkNewBtn getAudioUserLinkBtn() {
        return audioUserLinkBtn;
    }

    public void showEmojiBtn() {
        emojiBtn.setVisibility(VISIBLE);
    }

    public void hideEmojiBtn() {
        emojiBtn.setVisibility(GONE);
    }

    public void showMusicBtn() {
        musicBtn.setVisibility(View.VISIBLE);
    }

    public void onOperReady() {

    }

    /**
     * This returns false when the private chat view was not found or it has not opened a dialog
     * yet.
     */
    public boolean isPrivateChatDialogShowing() {
        return privateChatImgView != null && privateChatImgView.isDialogShowing();
    }
}
