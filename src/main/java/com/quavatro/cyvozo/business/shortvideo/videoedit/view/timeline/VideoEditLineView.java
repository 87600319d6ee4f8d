/*
 * Drives a trim timeline for a video editor: a horizontally scrolling strip of cover frames sits
 * under a ClipSeekBar whose two handles pick the kept range. Scroll offsets and handle percentages
 * are turned into times over a window of at most 60 seconds. When a scroll stops or a handle is
 * released, that range goes to the editor through setInAndOut and is kept in trimStart and
 * trimEnd. A Handler reads the editor's play position every 50 ms while not paused and shows it as
 * bar progress. bindEditor must run first, since refresh, applyTrim and the polling skip their
 * work while editor is null.
 */
package com.quavatro.cyvozo.business.shortvideo.videoedit.view.timeline;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavatro.cyvozo.R;
import com.quavatro.meelivevideo.meishe.FastVideoEditor;

public class VideoEditLineView extends LinearLayout implements Handler.Callback, ClipSeekBar.TrimListener, ObservableScrollView.ScrollViewListener {
    private ClipSeekBar seekBar;
    private VideoCoverView coverView;
    private TextView tipsView;
    /**
     * Horizontal scroll offset of the cover strip in pixels, updated on every scroll callback and
     * read by getScrollTime.
     */
    private int scrollX;
    private FastVideoEditor editor;
    private int viewWidth;
    private int viewHeight;
    private long duration;
    private Handler handler;
    private int countPerScreen;
    /**
     * Selected range in the editor's microsecond units, set on scroll stop and handle release;
     * trimEnd is seeded with the full duration in bindEditor.
     */
    private long trimStart;
    private long trimEnd;
    private float speed = 1;
    /**
     * While true, handleMessage stops rescheduling itself, so position polling ends.
     */
    private boolean paused;

    public VideoEditLineView(@NonNull Context context) {
        super(context);
        initViews(context);
    }

    public VideoEditLineView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public VideoEditLineView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }


    private void initViews(Context context) {
        LayoutInflater.from(context).inflate(R.layout.video_edit_line_view_layout, this, true);
        ObservableScrollView horizontalScrollView = (ObservableScrollView) findViewById(R.id.horizontal_scroll_view);
        horizontalScrollView.setOnMyScrollChangeListener(this);
        seekBar = (ClipSeekBar) findViewById(R.id.range_layout);
        seekBar.setOnTrimChangeListener(this);
        coverView = (VideoCoverView) findViewById(R.id.cover_gallery);
        tipsView = (TextView) findViewById(R.id.range_tips);
        // The handler uses this view as its callback, so message 0 is handled by handleMessage on
        // the thread that built the view.
        handler = new Handler(this);
    }

    @Override
    public void onScrolled(ObservableScrollView scrollView, int x, int y,
                           int oldx, int oldy) {
        scrollX = x;
    }

    @Override
    public void onScrollStopped(int x) {
        // Re-reads both handles against the new offset so the kept range follows the strip.
        // Example: a 90 s video caps to 60000 ms; handles at 0.25 and 0.75 with a scroll time of
        // 10000 ms give in = 15000*1000 + 10000*1000 = 25,000,000 and out = 55,000,000.
        scrollX = x;
        coverView.updateVisibleCovers();
        long duration = Math.min(this.duration, 60 * 1000);
        long scrollTime = getScrollTime() * 1000;
        long leftTime = (long) (seekBar.getLeftPercent() * duration) * 1000 + scrollTime;
        long rightTime = (long) (seekBar.getRightPercent() * duration) * 1000 + scrollTime;
        if (editor != null) {
            editor.setInAndOut(leftTime, rightTime);
        }
        trimStart = leftTime;
        trimEnd = rightTime;
    }

    /**
     * Treats the seek bar's available width as one window of at most 60 s; e.g. scrollX 300 over a
     * width of 900 on a 90 s video gives 300/900 * 60000 = 20000 ms.
     */
    private long getScrollTime() {
        return (long) (scrollX * 1.0f / seekBar.getAvalibleWidth() * Math.min(duration, 60 * 1000));
    }

    /**
     * trimEnd is seeded only while it is still 0, and the strip is built only when the cover view
     * has no children, so binding again keeps an existing strip and selection.
     */
    public void bindEditor(FastVideoEditor editor, int viewWidth, int viewHeight, int countPerScreen) {
        // the editor reports microseconds, duration is kept in milliseconds
        duration = editor.getDurtion() / 1000;
        this.editor = editor;
        this.viewWidth = viewWidth;
        this.viewHeight = viewHeight;
        this.countPerScreen = countPerScreen;
        if (trimEnd == 0) {
            trimEnd = editor.getDurtion();
        }
        if (coverView.getChildCount() == 0) {
            refresh();
        }
    }

    public void refresh() {
        if (editor != null) {
            duration = editor.getDurtion() / 1000;
            // The bar spans at most 60 s, and the label shows the same cap in whole seconds.
            seekBar.setScreenTimeLength(Math.min(60 * 1000, duration));
            coverView.setup(editor, duration, viewWidth, viewHeight, countPerScreen);
            tipsView.setText(getResources().getString(R.string.video_seconds_selected, Math.min(60, duration / 1000)));
            // Starts the polling loop; if paused, handleMessage does nothing and the loop does not
            // continue.
            handler.sendEmptyMessage(0);
        }
    }

    public void applyTrim() {
        // Skipped without an editor or when the stored range is empty or inverted.
        if (editor != null && trimEnd > trimStart) {
            editor.setInAndOut(trimStart, trimEnd);
        }
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    public void setPaused(boolean paused) {
        // Pausing drops any pending message 0 so polling stops at once; resuming posts it again to
        // restart the 50 ms loop.
        this.paused = paused;
        if (paused) {
            handler.removeMessages(0);
        } else {
            handler.sendEmptyMessage(0);
        }
    }

    @Override
    public void onLeftHandleMoved(ClipSeekBar rangeSeekBar, float percentage) {
        long duration = Math.min(this.duration, 60 * 1000);
        long scrollTime = getScrollTime() * 1000;
        long leftTime = (long) (seekBar.getLeftPercent() * duration) + scrollTime;
        long rightTime = (long) (seekBar.getRightPercent() * duration) + scrollTime;
        tipsView.setText(getResources().getString(R.string.video_seconds_selected, (rightTime - leftTime) / 1000));
    }

    @Override
    public void onRightHandleMoved(ClipSeekBar rangeSeekBar, float percentage) {
        long duration = Math.min(this.duration, 60 * 1000);
        long scrollTime = getScrollTime() * 1000;
        long leftTime = (long) (seekBar.getLeftPercent() * duration) + scrollTime;
        long rightTime = (long) (seekBar.getRightPercent() * duration) + scrollTime;
        tipsView.setText(getResources().getString(R.string.video_seconds_selected, (rightTime - leftTime) / 1000));
    }

    @Override
    public void onLeftHandleReleased(ClipSeekBar rangeSeekBar, float percentage) {
        long duration = Math.min(this.duration, 60 * 1000);
        long scrollTime = getScrollTime() * 1000;
        long leftTime = (long) (seekBar.getLeftPercent() * duration) * 1000 + scrollTime;
        long rightTime = (long) (seekBar.getRightPercent() * duration) * 1000 + scrollTime;
        if (editor != null) {
            editor.setInAndOut(leftTime, rightTime);
        }
        trimStart = leftTime;
        trimEnd = rightTime;
    }

    @Override
    public void onRightHandleReleased(ClipSeekBar rangeSeekBar, float percentage) {
        long duration = Math.min(this.duration, 60 * 1000);
        long scrollTime = getScrollTime() * 1000;
        long leftTime = (long) (seekBar.getLeftPercent() * duration) * 1000 + scrollTime;
        long rightTime = (long) (seekBar.getRightPercent() * duration) * 1000 + scrollTime;
        if (editor != null) {
            editor.setInAndOut(leftTime, rightTime);
        }
        trimStart = leftTime;
        trimEnd = rightTime;
    }

    @Override
    public boolean handleMessage(Message message) {
        // updates the play position on the seek bar every 50 ms while playing
        if (!paused && editor != null) {
            long pos = editor.getCurrentPlayPos() / 1000;
            long offsetPos = pos - getScrollTime();
            float offbo = offsetPos * 1.0f / Math.min(duration, 60 * 1000);
            seekBar.setProgress(offbo);
            handler.sendEmptyMessageDelayed(0, 50);
        }
        return true;
    }

    /**
     * True when duration in ms times speed divided by percentage is at least 3000; e.g. a 10 s
     * clip at speed 1 with percentage 2 gives 5000 (true), and with percentage 4 gives 2500
     * (false). Always false without an editor.
     */
    public boolean canTrimLength(float percentage, float speed) {
        if (editor != null) {
            long duration = editor.getDurtion() / 1000;
            long timeLength = (long) (duration * speed);
            long min = 3 * 1000;
            if ((long) (timeLength / percentage) >= min) {
                return true;
            }
        }
        return false;
    }

    public boolean hasTrimChanged() {
        // Compares the end at millisecond granularity by dividing both values by 1000, so a
        // changed start or an end that differs by a whole millisecond or more counts as a change.
        return editor != null && ((trimStart != 0) || (trimEnd / 1000 != editor.getDurtion() / 1000));
    }
}
