/*
 * A dark overlay with one centred white line of text that reports a voice recording in progress.
 * attachTo places it in a parent, moving it first if it already sits in another, and resets the
 * cancel state. updateProgress and setIsCanceling each store their value and rewrite the text.
 * dismiss takes it off screen. The longest allowed length is stored in milliseconds but shown in
 * whole seconds.
 */
package com.quavatro.cyvozo.business.imchat.ui.view.voice;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.quavatro.cyvozo.R;

/**
 * Shown over the chat while a voice message is recorded: the seconds recorded out of the longest
 * allowed, or that releasing now cancels.
 */
public class VoiceGuideLayer extends FrameLayout {
    private final TextView text;
    private long maxVoiceLength;
    private int seconds;
    private boolean canceling;

    public VoiceGuideLayer(Context context) {
        super(context);
        text = new TextView(context);
        text.setGravity(Gravity.CENTER);
        text.setTextColor(Color.WHITE);
        // 12 dp turned into pixels for the padding on every side, e.g. a density of 3 gives 36 px.
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        text.setPadding(padding, padding, padding, padding);
        setBackgroundColor(0xAA000000);
        addView(text, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setMaxVoiceLength(long maxVoiceLengthMillis) {
        this.maxVoiceLength = maxVoiceLengthMillis;
    }

    /**
     * Removing it from any current parent first keeps addView from failing on a view that already
     * has a parent, so one layer can be reattached for every recording.
     */
    public void attachTo(ViewGroup parent, ViewGroup.LayoutParams params) {
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
        // Starts each recording in the progress state, though the text only changes at the next
        // updateProgress or setIsCanceling call.
        canceling = false;
        parent.addView(this, params);
    }

    public void dismiss() {
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }

    public void updateProgress(int seconds) {
        this.seconds = seconds;
        show();
    }

    public void setIsCanceling(boolean canceling) {
        this.canceling = canceling;
        show();
    }

    private void show() {
        if (canceling) {
            text.setText(R.string.imchat_voice_cancel);
        } else {
            // The integer division turns milliseconds into whole seconds, e.g. 60000 gives 60 and
            // 59500 gives 59.
            text.setText(getContext().getString(R.string.imchat_voice_progress, seconds, maxVoiceLength / 1000));
        }
    }
}
