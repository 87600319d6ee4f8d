/*
 * Keeps one process-wide MediaPlayer for voice messages, together with the key of the current item
 * and the most recent play views. stopPlayback first clicks the latest view if it is playing, then
 * pauses, stops and resets the player. It finally clears the views and the shared chat config.
 */
package com.quavatro.cyvozo.common.helper;

import android.media.MediaPlayer;
import android.text.TextUtils;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.quavatro.cyvozo.business.imchat.view.IMChattingView;
import com.quavatro.cyvozo.common.widget.TouchToHearView;

import java.util.ArrayList;
import java.util.List;

public class VoicePlayer extends MediaPlayer {

    private static VoicePlayer instance = null;

    private VoicePlayer() {
    }

    public static synchronized VoicePlayer getInstance() {
        if (instance == null) {
            synchronized (VoicePlayer.class) {
                if (instance == null) {
                    instance = new VoicePlayer();
                }
            }
        }
        return instance;
    }

    private String itemKey;

    public void addPlayView(TouchToHearView playView) {
        if (playViews == null) {
            playViews = new ArrayList<>();
        }
        // Keeps at most two views and drops the oldest: [A, B] plus C becomes [B, C].
        if (playViews.size() <= 1) {
            playViews.add(playView);
        } else {
            playViews.remove(0);
            playViews.add(playView);
        }
    }

    public void setItemKey(String itemKey) {
        this.itemKey = itemKey;
    }

    public boolean isCurrentItem(String id) {
        // A null key never matches, even when id is also null.
        return itemKey != null && TextUtils.equals(id, itemKey);
    }

    private List<TouchToHearView> playViews;

    public List<TouchToHearView> getPlayViews() {
        // Lazily recreates the list after clearPlayState has set it to null.
        if (playViews == null) {
            playViews = new ArrayList<>();
        }
        return playViews;
    }

    public void clearPlayState() {
        if (playViews != null) {
            playViews.clear();
            playViews = null;
        }
        IMChattingView.sChatConfig = null;
    }

    public void stopPlayback() {
        // Runs before the player is reset and before clearPlayState empties the list, so the last
        // view can still be found.
        clickLastPlayView();
        try {
            // MediaPlayer throws IllegalStateException for these calls in some states, such as
            // idle; the catch lets the cleanup in finally still run.
            instance.pause();
            instance.stop();
            instance.reset();
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        } finally {
            clearPlayState();
        }
    }

    private void clickLastPlayView() {
        List<TouchToHearView> playViews = getPlayViews();
        if (!(playViews.size() == 0)) {
            TouchToHearView playView = playViews.get(playViews.size() - 1);
            // Only the newest view is clicked, and only if its playing flag is set.
            if (playView.playing) {
                playView.performClick();
            }
        }
    }
}
