/*
 * Operation bar for an audio live recording: it holds the bar's buttons as public fields and lets
 * the host attach click listeners and toggle visibility. initViews looks up the like, share,
 * pause/play, delete, private-chat and shutdown views in the audio_live_record_oper layout. It
 * also tags the chat view with the source "radio_record" and shows the gift drawable on the like
 * button. Every method null-checks its button, so views missing from the layout or fields that are
 * never filled are skipped rather than causing a failure. Listeners are split:
 * setVideoCtrlClickListener covers pause/play and delete, and setOnOperBtnClickListener covers the
 * rest.
 */
package com.quavatro.cyvozo.business.audio.record.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.utils.android.AndroidFeatures;
import com.quavatro.cyvozo.business.room.popup.ClickListenerPopup;
import com.quavatro.cyvozo.business.room.roomhavefun.widget.CircleTextProgressbar;
import com.quavatro.cyvozo.business.room.ui.view.RoomPrivateChatImgView;
import com.quavatro.cyvozo.common.helper.CommonUtils;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;
import com.quavatro.cyvozo.common.widget.CustomBaseViewLinear;
import com.quavatro.cyvozo.mechanism.red.dot.view.RedDotCallback;

public class AudioLiveRecordOperView extends CustomBaseViewLinear {

    public ImageView likeButton;
    public RedDotCallback redDotView;
    public ImageView shareButton;
    public ImageView deleteButton;
    public ImageView muteButton;
    public ImageView pausePlayButton;
    public ImageView shutdownButton;
    public ImageView recordIndicator;
    public ImageView gameButton;
    public ImageView gameBadge;
    public CircleTextProgressbar countdownProgress;
    public RoomPrivateChatImgView privateChatView;

    protected LiveModel liveModel = null;
    protected ClickListenerPopup roomPopup = null;

    public AudioLiveRecordOperView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.audio_live_record_oper;
    }

    @Override
    protected void initViews() {
        if (muteButton != null) {
            muteButton.setVisibility(View.GONE);
        }

        likeButton = (ImageView) findViewById(R.id.img_like);
        shareButton = (ImageView) findViewById(R.id.img_shareroom);
        pausePlayButton = (ImageView) findViewById(R.id.img_pause_play);
        deleteButton = (ImageView) findViewById(R.id.img_delete);
        privateChatView = (RoomPrivateChatImgView) findViewById(R.id.imgChatView);
        if (privateChatView != null) {
            privateChatView.setFrom("radio_record");
        }

        shutdownButton = (ImageView) findViewById(R.id.img_shutdown);

        if (likeButton != null) {
            // The like button displays the gift icon rather than a like icon.
            likeButton.setImageResource(R.drawable.audio_bar_gift);
        }
    }

    public void hideLikeButton() {
        if (likeButton != null)
            likeButton.setVisibility(View.GONE);
        // The red dot is hidden together with the like button, so no badge is left floating over a
        // gone button.
        if (redDotView != null) {
            redDotView.hide(false);
        }
    }

    public void setVideoCtrlClickListener(View.OnClickListener l) {
        if (pausePlayButton != null) {
            pausePlayButton.setOnClickListener(l);
        }

        if (deleteButton != null) {
            deleteButton.setOnClickListener(l);
        }
    }

    public void hideDeleteButton() {
        if (deleteButton != null) {
            deleteButton.setVisibility(View.GONE);
        }
    }

    public void showDeleteButton() {
        if (deleteButton != null) {
            deleteButton.setVisibility(View.VISIBLE);
        }
    }

    public void showRecordIndicator() {
        if (recordIndicator != null) {
            recordIndicator.setVisibility(View.VISIBLE);
        }
    }

    public void setOnOperBtnClickListener(View.OnClickListener l) {
        // A null listener returns early, so listeners set by an earlier call stay in place instead
        // of being cleared.
        if (l == null)
            return;

        if (muteButton != null) {
            muteButton.setOnClickListener(l);
        }

        if (likeButton != null) {
            likeButton.setOnClickListener(l);
        }

        if (shutdownButton != null) {
            shutdownButton.setOnClickListener(l);
        }

        if (shareButton != null) {
            shareButton.setOnClickListener(l);
        }

        if (recordIndicator != null) {
            recordIndicator.setOnClickListener(l);
        }

        // The game button gets the listener only when both game views exist and
        // AndroidFeatures.FEATURE_ENABLED is true. hasExtraButtons also keeps gameButton from
        // being dereferenced while it is null.
        if (hasExtraButtons() && AndroidFeatures.FEATURE_ENABLED) {
            gameButton.setOnClickListener(l);
        }

        if (countdownProgress != null) {
            countdownProgress.setOnClickListener(l);
        }
    }

    /**
     * Requires the badge as well as the button, even though only the button receives a listener.
     */
    private boolean hasExtraButtons() {
        return gameButton != null && gameBadge != null;
    }

    public void dismissPopup() {
        // Passes the current roomPopup, which starts as null, to CommonUtils.dismissPopupSafely.
        CommonUtils.dismissPopupSafely(roomPopup);
    }

    public void setData(LiveModel data) {
        liveModel = data;
    }

    /**
     * Disables shutdown for 1000 ms, so taps during that second are ignored, then re-enables it
     * from the view's message queue. With calls at 0 ms and 500 ms, the first runnable re-enables
     * the button at 1000 ms and the second runs again at 1500 ms.
     */
    public void disableShutdownTemporarily() {
        if (shutdownButton != null) {
            shutdownButton.setEnabled(false);
        }

        postDelayed(new Runnable() {
            @Override
            public void run() {
                // Checked again because the runnable runs a second later against the current field
                // value.
                if (shutdownButton != null) {
                    shutdownButton.setEnabled(true);
                }
            }
        }, 1000);
    }
}
