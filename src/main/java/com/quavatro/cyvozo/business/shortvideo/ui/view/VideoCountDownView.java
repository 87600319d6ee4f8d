/*
 * Draws a draggable time indicator over a music waveform strip and converts between horizontal
 * pixels and milliseconds, scaled to maxDuration. It inflates two time labels and a MusicWaveView.
 * onDraw paints the indicator bitmap and its current time above it. moveIndicator is where
 * onMeasure and touch handling set indicatorX, clamp it, and rebuild the drawing and touch
 * rectangles. The conversions divide by maxDuration, which setMaxDuration supplies. Seeks are
 * reported through OnSeekListener when a gesture ends.
 */
package com.quavatro.cyvozo.business.shortvideo.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.dimens.DensityUtils;
import com.quavatro.cyvozo.common.widget.refreshlistview.MotionEventUtils;
import com.quavatro.cyvozo.mechanism.font.TypefaceCache;

import java.util.Locale;

public class VideoCountDownView extends FrameLayout {

    private TextView timeLeftView, timeRightView;
    private MusicWaveView waveView;
    private Bitmap indicatorBitmap;
    private final Rect bitmapBounds = new Rect();
    private int indicatorWidth;
    private int topMargin;
    private int leftLabelWidth;
    private int indicatorX;
    private boolean dragging;
    private final Rect indicatorRect = new Rect();
    private final Rect touchRect = new Rect();
    private long maxDuration;
    private int textPadding;
    private Paint paint;
    private Typeface typeface;

    public VideoCountDownView(@NonNull Context context) {
        super(context);
        initView(context, null);
    }

    public VideoCountDownView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public VideoCountDownView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    private void initView(Context context, AttributeSet attrs) {
        setWillNotDraw(false);
        setFocusable(true);
        setFocusableInTouchMode(true);
        setClipChildren(false);
        inflate(context, R.layout.count_down_record_view, this);
        // One typeface is shared by both labels and by the paint that draws the floating time
        // text.
        typeface = TypefaceCache.getInstance().loadTypeface(getContext().getAssets(), "DINCond-Bold-Num-Regular.ttf");
        timeLeftView = (TextView) findViewById(R.id.time_left);
        timeRightView = (TextView) findViewById(R.id.time_right);
        timeLeftView.setTypeface(typeface);
        timeRightView.setTypeface(typeface);
        waveView = (MusicWaveView) findViewById(R.id.music_wave);
        indicatorBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.record_indicator);
        // The source rectangle covers the whole bitmap, so drawBitmap stretches the full image
        // into indicatorRect.
        bitmapBounds.set(0, 0, indicatorBitmap.getWidth(), indicatorBitmap.getHeight());
        leftLabelWidth = DensityUtils.dpToPx(context, 34.0F);
        indicatorWidth = DensityUtils.dpToPx(context, 9.0F);
        textPadding = DensityUtils.dpToPx(context, 14.0F);

        paint = new Paint();
        paint.setColor(Color.parseColor("#04C7B7"));
        paint.setTextSize(DensityUtils.spToPx(context, 13.0F));
        paint.setTextAlign(Paint.Align.LEFT);
        paint.setAntiAlias(true);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // This x equals maxLimit in moveIndicator, so after each measure the indicator sits at the
        // right end, which is the full duration.
        int right = getMeasuredWidth() - getPaddingRight() - indicatorWidth / 2;
        moveIndicator(right);
        topMargin = ((MarginLayoutParams) waveView.getLayoutParams()).topMargin;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawBitmap(indicatorBitmap, bitmapBounds, indicatorRect, paint);
        // The text rounds to one decimal, e.g. 12345 ms gives "12.3s".
        String text = String.format(Locale.US, "%.1fs", 1f * getIndicatorTime() / 1000);
        float strLength = paint.measureText(text) / 2;
        paint.setTypeface(typeface);
        // The text is centred on indicatorX, shifted right by a quarter of textPadding, with its
        // baseline at textPadding from the top.
        canvas.drawText(text, indicatorX - strLength + textPadding / 4, textPadding, paint);

    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int pidIndex = MotionEventUtils.getActivePointerIndex(ev);
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A drag starts only if the press lands in touchRect, which extends two indicator
                // widths beyond the bitmap on each side.
                if (touchRect.contains((int) ev.getX(pidIndex), (int) ev.getY(pidIndex))) {
                    dragging = true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (dragging) {
                    moveIndicator((int) ev.getX(pidIndex));
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            // Without a drag, lifting the finger jumps the indicator to the touch x. Both paths
            // report the clamped position, and only when a listener is set. Returning true keeps
            // this view receiving the rest of the gesture.
            case MotionEvent.ACTION_UP:
                if (seekListener != null) {
                    if (dragging) {
                        seekListener.onSeek(indicatorX, getIndicatorTime());
                    } else {
                        moveIndicator((int) ev.getX(pidIndex));
                        invalidate();
                        seekListener.onSeek(indicatorX, getIndicatorTime());
                    }
                }
                dragging = false;
                break;
        }
        return true;
    }

    public void setMaxDuration(long maxDuration) {
        this.maxDuration = maxDuration;
        // Integer division shows whole seconds, e.g. 15500 ms gives "15s".
        timeRightView.setText(String.format(Locale.US, "%ds", maxDuration / 1000));
    }

    private long recordStartOffset;

    /**
     * The same pixel offset greys out the wave and becomes the lower bound in moveIndicator. The
     * indicator is not moved here, so the new bound applies from the next move.
     */
    public void setRecordStart(long recordStart) {
        waveView.setDisableLength(timeToPixel(recordStart));
        recordStartOffset = (int) (recordStart * 1f / maxDuration * (getMeasuredWidth() - getPaddingLeft() - getPaddingRight()));
        invalidate();
    }

    /**
     * The result is an offset from the left padding edge. Example: bar width 1000 px, maxDuration
     * 15000, time 3000 gives 200 px.
     */
    private int timeToPixel(long time) {
        return (int) (time * 1f / maxDuration * (getMeasuredWidth() - getPaddingLeft() - getPaddingRight()));
    }

    /**
     * This inverts timeToPixel, using the indicator's centre. Example: left padding 0,
     * indicatorWidth 10, indicatorX 595 gives centre 600, and 600/1000 × 15000 = 9000 ms.
     */
    public long getIndicatorTime() {
        return (long) ((indicatorX - getPaddingLeft() + indicatorWidth / 2) * 1f / (getMeasuredWidth() - getPaddingLeft() - getPaddingRight()) * maxDuration);
    }

    public void updateWave(int index, long time) {
        waveView.updateWave(index, timeToPixel(time));
    }

    // Clamps the indicator to at least 100 ms after the record start and to the right edge.
    private void moveIndicator(int targetX) {
        int barWidth = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
        // Example: padding 0, recordStartOffset 200, bar 1000 px, maxDuration 15000: 100/15000 ×
        // 1000 ≈ 6.67, then 206 minus half the width (5) gives 201.
        int minLimit = (int) (getPaddingLeft() + recordStartOffset + 100.0F / maxDuration * barWidth) - indicatorWidth / 2;
        int maxLimit = getMeasuredWidth() - getPaddingRight() - indicatorWidth / 2;
        if (targetX < minLimit) {
            targetX = minLimit;
        } else if (targetX > maxLimit) {
            targetX = maxLimit;
        }
        indicatorX = targetX;
        indicatorRect.set(indicatorX, topMargin, indicatorX + indicatorWidth, getMeasuredHeight());
        touchRect.set(indicatorX - indicatorWidth * 2, topMargin, indicatorX + indicatorWidth * 3, getMeasuredHeight());
        // A time label is hidden while the indicator is within leftLabelWidth of its limit, so the
        // floating text does not overlap it.
        timeLeftView.setVisibility(targetX < minLimit + leftLabelWidth ? INVISIBLE : VISIBLE);
        timeRightView.setVisibility(targetX > maxLimit - leftLabelWidth ? INVISIBLE : VISIBLE);
    }

    /**
     * The position in ms is turned into a pixel index on the wave, the same way updateWave turns
     * its times into pixels.
     */
    public void setPlayPosition(int position) {
        waveView.setPlayIndex(timeToPixel(position));
    }

    /**
     * pixelOffset is indicatorX, the left edge of the indicator bitmap, not its centre.
     */
    public interface OnSeekListener {
        void onSeek(int pixelOffset, long time);
    }

    private OnSeekListener seekListener;

    public void setOnSeekListener(OnSeekListener seekListener) {
        this.seekListener = seekListener;
    }
}
