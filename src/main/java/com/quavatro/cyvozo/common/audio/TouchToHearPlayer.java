/*
 * Holds one app-wide MediaPlayer together with the views that started playback, so any caller can
 * stop whatever is playing. Views register through addTouchView, and the current item is tracked
 * by key. stopPlaying taps the newest view if it still reports playing, then pauses, stops and
 * resets the player. Finally it drops the views and the shared chat settings.
 */
package com.quavatro.cyvozo.common.audio;

import android.media.MediaPlayer;
import android.text.TextUtils;

import com.quavatro.cyvozo.business.imchat.view.IMChattingView;
import com.quavatro.cyvozo.common.widget.TouchToHearView;

import java.util.ArrayList;
import java.util.List;

public class TouchToHearPlayer extends MediaPlayer {
    private static TouchToHearPlayer instance;
    private List<TouchToHearView> touchViews;

    private TouchToHearPlayer() {

    }

    /**
     * Creates the player on the first call; later calls return the same object, which stopPlaying
     * also reaches through the static field.
     */
    public static synchronized TouchToHearPlayer getInstance() {
        if (instance == null) {
            synchronized (TouchToHearPlayer.class) {
                if (instance == null) {
                    instance = new TouchToHearPlayer();
                }
            }
        }

        return instance;
    }

    /**
     * Add the current playing TouchToHearView, keeping at most the last two
     */
    public void addTouchView(TouchToHearView touchView) {

        if (touchViews == null) {
            touchViews = new ArrayList<TouchToHearView>();
        }
        // Keeps at most two views: with A and B held, adding C drops A, leaving B then C.
        if (touchViews.size() <= 1) {
            touchViews.add(touchView);
        } else {
            touchViews.remove(0);
            touchViews.add(touchView);
        }
    }


    /**
     * Key of the picture or voice item currently in use
     */
    private String itemKey;

    public void setItemKey(String key) {
        itemKey = key;
    }

    /**
     * A null current key never matches, so nothing counts as playing until setItemKey receives a
     * key.
     */
    public boolean isItemPlaying(String key) {
        return itemKey != null && TextUtils.equals(key, itemKey);
    }

    public List<TouchToHearView> getTouchViews() {
        if (touchViews == null) {
            touchViews = new ArrayList<TouchToHearView>();
        }
        return touchViews;
    }

    /**
     * Clear the current playing TouchToHearView
     */
    public void clearTouchViews() {
        if (touchViews != null) {
            touchViews.clear();
            touchViews = null;
        }
        // Both stopPlaying and onPlayComplete come through here, so either one also resets the
        // chat view's shared settings.
        IMChattingView.sharedChatSettings = null;
    }

    public void stopPlaying() {
        stopCurrentView();
        // These calls can throw when the player's state does not allow them; the error is only
        // printed, and the views are still cleared in finally.
        try {
            instance.pause();
            instance.stop();
            instance.reset();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            clearTouchViews();
        }
    }

    /**
     * A TouchToHearView finished playing on its own: nothing plays any more, so the views kept
     * for stopping are dropped.
     */
    public void onPlayComplete() {
        clearTouchViews();
    }

    private void stopCurrentView() {
        List<TouchToHearView> list = getTouchViews();
        if (list.size() != 0) {
            TouchToHearView playView = list.get(list.size() - 1);
            // Only the newest view is touched, and only while it reports playing; it is stopped by
            // simulating a tap on it.
            if (playView.playing) {
                playView.performClick();
            }
        }
    }


}
