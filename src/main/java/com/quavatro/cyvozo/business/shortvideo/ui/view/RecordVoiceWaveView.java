package com.quavatro.cyvozo.business.shortvideo.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.quavatro.cyvozo.base.ui.dimens.DensityUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The voice-over's level bars along the video's time. Each recorded segment keeps its bars; the
 * x of a bar is its time over maxVoiceTime. In delete mode the last segment is drawn in the
 * delete colour. Bars come on the voice recorder's thread, so the bars are read and changed under
 * the view's lock.
 */
public class RecordVoiceWaveView extends View {

    private static final int COLOR_WAVE = Color.parseColor("#04C7B7");
    private static final int COLOR_DELETE = Color.parseColor("#FF4C4C");
    private static final int COLOR_TRACK = Color.parseColor("#33FFFFFF");

    /**
     * One bar: the level (0..100) at a time in milliseconds.
     */
    private static class WaveBar {
        final int level;
        final long time;

        WaveBar(int level, long time) {
            this.level = level;
            this.time = time;
        }
    }

    private final List<List<WaveBar>> segments = new ArrayList<>();
    private List<WaveBar> current;
    private long maxVoiceTime;
    private boolean deleteMode;
    private Paint paint;
    private float minBarHeight;

    public RecordVoiceWaveView(Context context) {
        super(context);
        init(context);
    }

    public RecordVoiceWaveView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStrokeWidth(DensityUtils.dpToPx(context, 1.0f));
        minBarHeight = DensityUtils.dpToPx(context, 2.0f);
    }

    public void setMaxVoiceTime(long maxVoiceTime) {
        this.maxVoiceTime = maxVoiceTime;
        invalidate();
    }

    /**
     * Adds a bar to the running segment, opening one when none runs.
     */
    public synchronized void updateWave(int level, long time) {
        if (current == null) {
            current = new ArrayList<>();
            segments.add(current);
        }
        current.add(new WaveBar(level, time));
        postInvalidate();
    }

    /**
     * Closes the running segment; the next bar opens a new one.
     */
    public synchronized void finishSegment() {
        current = null;
    }

    public void setDeleteMode(boolean deleteMode) {
        this.deleteMode = deleteMode;
        invalidate();
    }

    public synchronized void removeLastSegment() {
        if (!segments.isEmpty()) {
            segments.remove(segments.size() - 1);
        }
        current = null;
        invalidate();
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        float centerY = height / 2f;
        paint.setColor(COLOR_TRACK);
        canvas.drawLine(0, centerY, width, centerY, paint);
        if (maxVoiceTime <= 0) {
            return;
        }
        for (int i = 0; i < segments.size(); i++) {
            boolean last = i == segments.size() - 1;
            paint.setColor(deleteMode && last ? COLOR_DELETE : COLOR_WAVE);
            for (WaveBar bar : segments.get(i)) {
                float x = Math.min(1f, bar.time * 1f / maxVoiceTime) * width;
                float half = Math.max(minBarHeight, bar.level / 100f * height) / 2f;
                canvas.drawLine(x, centerY - half, x, centerY + half, paint);
            }
        }
    }
}
