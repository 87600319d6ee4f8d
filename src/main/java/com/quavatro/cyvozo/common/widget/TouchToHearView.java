/*
 * Abstract chat voice bubble whose layout supplies a bubble view and an image holding an
 * AnimationDrawable; subclasses supply setMessageInfo. playAudio toggles the shared MediaPlayer
 * from TouchToHearPlayer. When this view is idle, it stops any other bubble, loads audioUrl
 * synchronously and starts both sound and animation; when this view is playing, it stops and
 * resets. Completion, a load error and detaching each return the view to its first animation
 * frame. IMChattingView.sharedChatSettings holds the message while it plays.
 */
package com.quavatro.cyvozo.common.widget;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.dialog2.ToastUtil;
import com.quavatro.cyvozo.base.ui.mainthread.DensityUtils;
import com.quavatro.cyvozo.base.utils.AppContexts;
import com.quavatro.cyvozo.business.imchat.entity.MessageInfo;
import com.quavatro.cyvozo.business.imchat.entity.body.AudioMessageBody;
import com.quavatro.cyvozo.business.imchat.event.ChatMessageEvent;
import com.quavatro.cyvozo.business.imchat.view.IMChattingView;
import com.quavatro.cyvozo.business.room.model.manager.RoomManager;
import com.quavatro.cyvozo.common.audio.TouchToHearPlayer;

import de.greenrobot.event.EventBus;

import java.util.List;

public abstract class TouchToHearView extends com.quavatro.cyvozo.base.ui.view.CustomBaseViewLinear implements android.media.MediaPlayer.OnCompletionListener, View.OnClickListener {


    protected MediaPlayer mediaPlayer;
    protected View bubbleView;
    protected ImageView voiceImage;

    public AnimationDrawable voiceAnimation;


    protected List<TouchToHearView> playingViews;

    /**
     * Pixel paddings fixed at construction from 20, 30, 65 and 100 dp; setLength picks the right
     * padding from them.
     */
    protected final int minPaddingPx = DensityUtils.dp2px(AppContexts.getApplication(), 20.0F);
    protected final int shortWidthPx = DensityUtils.dp2px(AppContexts.getApplication(), 30.0F);
    protected final int mediumWidthPx = DensityUtils.dp2px(AppContexts.getApplication(), 65.0F);
    protected final int longWidthPx = DensityUtils.dp2px(AppContexts.getApplication(), 100.0F);

    /**
     * True from a successful start until stop, error, completion or detach; playAudio uses it to
     * choose between starting and stopping.
     */
    public boolean playing = false;

    protected MessageInfo messageInfo;

    /**
     * playAudio sets this to false before each start, so completion posts a ChatMessageEvent only
     * if something sets it to true after that.
     */
    protected boolean sendEventAfterPlay = false;

    protected String audioUrl = "";

    protected boolean autoplay = true;

    public TouchToHearView(Context context) {
        super(context);
    }

    public TouchToHearView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public abstract void setMessageInfo(MessageInfo msg);

    @Override
    protected void initViews() {
        bubbleView = findViewById(R.id.bubble);
        voiceImage = (ImageView) findViewById(R.id.voice_image);
        // The image's drawable must be an AnimationDrawable or this cast throws; a stopped
        // animation showing frame 0 is the idle look.
        voiceAnimation = (AnimationDrawable) voiceImage.getDrawable();
        voiceAnimation.stop();
        playing = false;
        voiceAnimation.selectDrawable(0);
    }

    /**
     * Despite its name, this just calls playAudio, so on a playing view it stops playback.
     */
    public void setAutoplay() {
        playAudio();
    }


    protected void playAudio() {
        this.autoplay = true;
        // Nothing plays without a message, for a message with readState 1 and a sendState other
        // than 0, or while RoomManager.isCreator() holds, which also shows a toast.
        if (this.messageInfo == null) {
            autoplay = false;
            return;
        } else if (messageInfo.readState == 1 && messageInfo.sendState != 0) {
            autoplay = false;
            return;
        } else if (RoomManager.isCreator()) {
            ToastUtil.show(AppContexts.getApplication().getString(R.string.chat_audio_living_notice));
            autoplay = false;
            return;
        }

        this.sendEventAfterPlay = false;

        if (mediaPlayer == null) {
            mediaPlayer = TouchToHearPlayer.getInstance();
        }
        // Reassigned on every play so that the shared player reports completion to the bubble that
        // started it last.
        mediaPlayer.setOnCompletionListener(this);

        TouchToHearPlayer.getInstance().addTouchView(this);

        // Another bubble is playing, so the shared player is stopped; when exactly two views are
        // registered, the first one is set idle.
        if (this.playing == false && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            mediaPlayer.stop();
            mediaPlayer.reset();
            playingViews = TouchToHearPlayer.getInstance().getTouchViews();
            if (playingViews.size() == 2) {
                TouchToHearView playingView = playingViews.get(0);
                playingView.stopPlayback();
            }
        }

        if (this.playing == false) {
            try {
                mediaPlayer.reset();
                mediaPlayer.setDataSource(audioUrl);
                // prepare blocks until the source loads. Any failure posts the cleanup to a
                // Handler on this thread and returns before the animation starts.
                mediaPlayer.prepare();
                mediaPlayer.start();
            } catch (Exception e) {
                new Handler().post(new Runnable() {

                    @Override
                    public void run() {
                        ToastUtil.show(AppContexts.getApplication().getString(R.string.chat_audio_play_error));
                        if (mediaPlayer != null) {
                            mediaPlayer.pause();
                            mediaPlayer.stop();
                            mediaPlayer.reset();
                            IMChattingView.sharedChatSettings = null;
                        }
                        TouchToHearView.this.stopPlayback();
                    }

                });
                return;
            }
            voiceAnimation.start();
            TouchToHearPlayer.getInstance().setItemKey(messageInfo != null ? ((AudioMessageBody) messageInfo.messageBody).content.url : null);
            this.playing = true;
            IMChattingView.sharedChatSettings = messageInfo;
        } else {
            // Tapping a playing bubble stops and resets the shared player with no completion
            // listener left on it, then idles the view.
            if (mediaPlayer != null) {
                mediaPlayer.setOnCompletionListener(null);
                mediaPlayer.pause();
                mediaPlayer.stop();
                mediaPlayer.reset();
                IMChattingView.sharedChatSettings = null;
            }

            TouchToHearPlayer.getInstance().setItemKey(null);
            stopPlayback();
        }
    }

    /**
     * 播放结束
     */
    @Override
    public void onCompletion(MediaPlayer player) {
        voiceAnimation.stop();
        this.playing = false;
        TouchToHearPlayer.getInstance().setItemKey(null);
        voiceAnimation.selectDrawable(0);

        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.reset();
        }

        // With sendEventAfterPlay the message goes out on the EventBus; otherwise the player's
        // onPlayComplete handles what follows.
        if (sendEventAfterPlay) {
            IMChattingView.sharedChatSettings = null;
            EventBus.getDefault().post(new ChatMessageEvent(messageInfo));
        } else {
            TouchToHearPlayer.getInstance().onPlayComplete();
        }
    }

    private void stopPlayback() {
        voiceAnimation.stop();
        this.playing = false;
        voiceAnimation.selectDrawable(0);
    }

    /**
     * Click event
     */
    @Override
    public void onClick(View v) {
    }

    protected void setLength(int second) {
        // Example: 0 or less leaves padding untouched; 15 s uses the 30dp padding, 25 s the 65dp
        // one, and 45 s or anything clamped to 60 the 100dp one.
        if (second <= 0) {
            return;
        } else {
            second = Math.min(second, 60);
        }

        int paddingRightPx = !(second < 20) ? ((second < 40) ? mediumWidthPx : longWidthPx) : shortWidthPx;

        if (bubbleView != null) {
            bubbleView.setPadding(minPaddingPx, getPaddingTop(), paddingRightPx, getPaddingBottom());
        } else {
            setPadding(minPaddingPx, getPaddingTop(), paddingRightPx, getPaddingBottom());
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Only a view that is playing resets the shared player, so detaching an idle bubble leaves
        // another bubble's sound running.
        if (playing && mediaPlayer != null) {
            mediaPlayer.setOnCompletionListener(null);
            mediaPlayer.pause();
            mediaPlayer.stop();
            mediaPlayer.reset();
            IMChattingView.sharedChatSettings = null;
            TouchToHearPlayer.getInstance().setItemKey(null);
        }
        stopPlayback();
        super.onDetachedFromWindow();
    }
}
