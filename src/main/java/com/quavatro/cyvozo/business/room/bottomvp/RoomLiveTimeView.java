package com.quavatro.cyvozo.business.room.bottomvp;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.Locale;

/**
 * Shows how long the live has run, as hours:minutes:seconds.
 */
public class RoomLiveTimeView extends TextView {

    public RoomLiveTimeView(Context context) {
        super(context);
    }

    public RoomLiveTimeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLiveDuration(long millis) {
        setText(formatTime(millis));
    }

    /**
     * @param millis the time the live has run, in milliseconds
     */
    public static String formatTime(long millis) {
        long seconds = millis / 1000;
        return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, (seconds % 3600) / 60, seconds % 60);
    }
}
