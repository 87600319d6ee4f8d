/*
 * Bottom operation bar of the audio host room, extending AudioRoomBaseOperView with its own layout
 * id and view lookup. It routes taps on the more icon, the link-mic container and the chat
 * container to one shared listener. Translate animations slide the whole bar down by its own
 * height and back up. Two boolean cache items are created at construction, and the view is
 * registered with the default EventBus only while it is attached to a window.
 */
package com.quavatro.cyvozo.business.audio.host.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.utils.cache.LocalCacheFactory;
import com.quavatro.cyvozo.business.audio.base.ui.AudioRoomBaseOperView;
import com.quavatro.cyvozo.business.audio.base.ui.AudioRoomPrivateChatImgView;

import de.greenrobot.event.EventBus;

public class AudioCreatorRoomOperView extends AudioRoomBaseOperView {
    private static final String TAG = AudioCreatorRoomOperView.class.getSimpleName();
    private LocalCacheFactory.CacheItem castPicConfig;
    private RelativeLayout chatContainer;
    public ImageView moreButton2;
    private Button moreButton;
    private LocalCacheFactory.CacheItem moreConfig;
    private RelativeLayout linkMicContainer;

    public AudioCreatorRoomOperView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Each item is a boolean cache entry under the given key, with a default of false.
        if (this.moreConfig == null) {
            this.moreConfig = LocalCacheFactory.createBooleanItem("audio.host.bottom.bar.more", false);
        }
        if (this.castPicConfig == null) {
            this.castPicConfig = LocalCacheFactory.createBooleanItem("AUDIO_HOST_BOTTOM_BAR_CAST_PIC", false);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.audio_creator_room_operator;
    }

    /**
     * The gift panel opens over the bar.
     */
    @Override
    public void onLayoutReady() {
        // Slides the bar down by its own height over 200 ms, and fillAfter keeps it drawn there. A
        // view animation still leaves the layout bounds and the touch area in place.
        TranslateAnimation translateAnimation = new TranslateAnimation(0.0f, 0.0f, 0.0f, getHeight());
        translateAnimation.setDuration(200L);
        translateAnimation.setFillAfter(true);
        startAnimation(translateAnimation);
    }

    @Override
    protected void initViews() {
        this.moreButton2 = (ImageView) findViewById(R.id.img_more);
        this.moreButton = (Button) findViewById(R.id.img_link_mic_dot);
        this.privateChatImgView = (AudioRoomPrivateChatImgView) findViewById(R.id.imgChatView);
        this.privateChatImgView.setFrom("live");
        this.linkMicContainer = (RelativeLayout) findViewById(R.id.link_mic_btn_container);
        this.chatContainer = (RelativeLayout) findViewById(R.id.chat_btn_container);
    }

    public void onHide() {
        // Takes the reverse path, from one height below back to the resting place, over 200 ms.
        TranslateAnimation translateAnimation = new TranslateAnimation(0.0f, 0.0f, getHeight(), 0.0f);
        translateAnimation.setDuration(200L);
        translateAnimation.setFillAfter(true);
        startAnimation(translateAnimation);
    }

    public void onReset() {
        TranslateAnimation translateAnimation = new TranslateAnimation(0.0f, 0.0f, getHeight(), 0.0f);
        // A zero duration jumps straight back to the resting place with no visible motion.
        translateAnimation.setDuration(0L);
        translateAnimation.setFillAfter(true);
        startAnimation(translateAnimation);
    }

    @Override
    public void setOnOperBtnClickListener(View.OnClickListener listener) {
        // A null listener is ignored, so existing listeners stay; otherwise one listener serves
        // every button and has to tell taps apart by view. The two containers are used without a
        // null check, so initViews must have run first.
        if (listener != null) {
            super.setOnOperBtnClickListener(listener);
            if (this.moreButton2 != null) {
                this.moreButton2.setOnClickListener(listener);
            }
            this.linkMicContainer.setOnClickListener(listener);
            this.chatContainer.setOnClickListener(listener);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The check avoids a second register when the view is reattached, which EventBus rejects
        // with an exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Unregistering on detach stops events and drops the bus's reference to this view.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    public void dismissMoreDot() {
        // Stores true in the more flag; nothing happens if the item is null.
        if (this.moreConfig != null) {
            this.moreConfig.setValue(true);
        }
    }
}
