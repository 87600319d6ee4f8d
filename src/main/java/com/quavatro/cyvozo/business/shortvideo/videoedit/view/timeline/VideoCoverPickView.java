/*
 * Shows a row of frame thumbnails with a border that the user taps or drags to pick a cover time.
 * setup reads the editor's duration, and reset rebuilds one VideoCoverImageTouch child per
 * computed timestamp, then queues the children inside the local visible rect. The Handler loads
 * queued children one at a time: each load's callback clears busy and sends the next tick. Taps
 * select the child under the finger and report its time at once, while drags move the border and
 * report 100 ms after the last scroll event. Pixel and time convert linearly across the width
 * between the paddings, and pendingIndexes and busy are static, so every instance of this class
 * shares them.
 */
package com.quavatro.cyvozo.business.shortvideo.videoedit.view.timeline;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.dimens.DensityUtils;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.business.shortvideo.ui.view.VideoCoverImageTouch;
import com.quavatro.cyvozo.common.widget.ScreenUtils;
import com.quavatro.meelivevideo.meishe.FastVideoEditor;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.Queue;

import rx.functions.Action0;

public class VideoCoverPickView extends LinearLayout implements Handler.Callback {

    /**
     * One entry per child, in child order, starting at 0 and stepping by intervalMs.
     */
    public final List<Long> timestamps = new ArrayList<>();
    /**
     * Child indexes waiting for a frame load; static, so shared by every instance.
     */
    private static final Queue<Integer> pendingIndexes = new ArrayDeque<>();
    private int contentWidth, countPerScreen;
    public long videoDurationSeconds;
    private long intervalMs;
    private Handler handler;
    private GestureDetector gestureDetector;
    private GestureDetector.OnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onDown(MotionEvent e) {
            // Returning true from onDown is what makes the detector deliver the later scroll and
            // tap events.
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent ev) {
            Rect rect = new Rect();
            for (int i = 0; i < getChildCount(); i++) {
                VideoCoverImageTouch image = (VideoCoverImageTouch) getChildAt(i);
                image.getGlobalVisibleRect(rect);
                // The x test uses screen coordinates against the child's global rect, and the y is
                // rebuilt as rect.top plus the event's local y.
                if (rect.contains((int) ev.getRawX(), rect.top + (int) ev.getY())) {
                    image.selected = true;
                    if (coverListener != null) {
                        // The child's left edge relative to this view's left is converted to a
                        // time; e.g. with the numbers in pixelToTime, left 540 gives 15.
                        long time = pixelToTime(rect.left - getLeft());
                        selectedTime = time;
                        coverListener.onCoverSelected(time);
                    }
                    // The border jumps to the tapped child even when no listener is set.
                    moveBorder(rect.left - getLeft());
                } else {
                    image.selected = false;
                }
            }
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float v, float v1) {
            int rawX = (int) e2.getRawX();
            // The border follows the finger at once, but the time is reported only when no scroll
            // event has arrived for 100 ms.
            moveBorder(rawX - getLeft());
            handler.removeMessages(R.id.show_image_item);
            handler.sendEmptyMessageDelayed(R.id.show_image_item, 100);
            return true;
        }
    };
    private int padding, itemWidth, itemHeight;
    /**
     * True while one frame load is in flight; static and volatile, and shared like pendingIndexes.
     */
    private static volatile boolean busy;
    private Rect borderRect = new Rect();
    private Paint borderPaint;
    private FastVideoEditor videoEditor;
    private long selectedTime;

    public VideoCoverPickView(Context context) {
        super(context);
        init(context);
    }

    public VideoCoverPickView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void notifySelectedTime() {
        if (coverListener != null) {
            long time = pixelToTime(borderRect.left);
            selectedTime = time;
            coverListener.onCoverSelected(time);
        }
    }

    private void init(Context context) {
        setWillNotDraw(false);
        padding = DensityUtils.dpToPx(getContext(), 16.0f);
        handler = new Handler(this);
        // Screen width minus one padding; computeTimestamps subtracts another padding to get the
        // width the thumbnails fill.
        contentWidth = ScreenUtils.getScreenWidth(ResourceUtils.getAppContext()) - padding;
        gestureDetector = new GestureDetector(getContext(), gestureListener);
        setFocusableInTouchMode(true);
        setClickable(true);
        // Every touch is passed to the gesture detector, and its return value decides whether the
        // touch is consumed.
        setOnTouchListener((v, event) -> gestureDetector.onTouchEvent(event));

        borderPaint = new Paint();
        borderPaint.setColor(Color.parseColor("#04C7B7"));
        borderPaint.setStrokeWidth(DensityUtils.dpToPx(context, 2.0f));
        borderPaint.setStyle(Paint.Style.STROKE);
        setWillNotDraw(false);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // The border is sized only once, on the first layout that has children, to match the first
        // child and inset by half the stroke so the whole stroke stays visible; later layouts keep
        // its size.
        if (borderRect.width() == 0 && getChildCount() > 0) {
            float strokeW = borderPaint.getStrokeWidth() / 2;
            borderRect.set(
                (int) strokeW,
                (int) strokeW,
                getChildAt(0).getMeasuredWidth(),
                getChildAt(0).getMeasuredHeight() - (int) strokeW
            );
        }
    }

    @Override
    public void draw(Canvas canvas) {
        // The border is drawn after super.draw so it sits above the children.
        super.draw(canvas);
        canvas.drawRect(borderRect, borderPaint);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        clearViews();
    }

    public synchronized void setup(FastVideoEditor videoEditor, int count) {
        // Initial interval, e.g. count 10 gives 6000; computeTimestamps may replace it.
        intervalMs = 60 * 1000 / count;
        countPerScreen = count;
        this.videoEditor = videoEditor;
        videoDurationSeconds = videoEditor.getDurtion() / 1000;
        // The border is moved back to the last selected time before the children are rebuilt.
        moveBorder(timeToPixel(selectedTime));
        reset();
    }

    private synchronized void reset() {
        // Only load ticks (what 0) are dropped; a pending show_image_item message still fires.
        handler.removeMessages(0);
        busy = false;
        synchronized (timestamps) {
            timestamps.clear();
        }
        synchronized (pendingIndexes) {
            pendingIndexes.clear();
        }

        clearViews();
        computeTimestamps();
        createCoverViews();
        updateVisibleCovers();
    }

    public void clearViews() {
        synchronized (this) {
            synchronized (this) {
                for (int i = 0; i < getChildCount(); i++) {
                    VideoCoverImage view = (VideoCoverImage) getChildAt(i);
                    view.recycleCover();
                }
                removeAllViews();
            }
        }
    }

    private long pixelToTime(int x) {
        // Linear map from the padded span to the duration; e.g. measured width 1080, padding 48,
        // duration 30: x 540 gives 492 / 984 * 30 = 15; timeToPixel is the inverse.
        return (long) ((x - padding) * 1.0f / (getMeasuredWidth() - 2 * padding) * videoDurationSeconds);
    }

    private int timeToPixel(long time) {
        return (int) (time * 1.0f / videoDurationSeconds * (getMeasuredWidth() - 2 * padding) + padding);
    }

    private void moveBorder(int x) {
        // Clamps the border's left edge to at least half the stroke, and its right edge to half a
        // stroke inside getRight() minus padding; the width is kept unchanged.
        x = (int) Math.max(borderPaint.getStrokeWidth() / 2, x);
        x = (int) Math.min(x, getRight() - padding - borderRect.width() - borderPaint.getStrokeWidth() / 2);

        borderRect.set(x, borderRect.top, borderRect.width() + x, borderRect.bottom);
        invalidate();
    }

    private void computeTimestamps() {
        timestamps.clear();
        itemHeight = getMeasuredHeight();
        int totalWidth = contentWidth - padding;
        int count = countPerScreen;

        // Long videos: e.g. duration 130000 and interval 6000 give count 21 and a gap of 4000,
        // which is more than 3000, so count becomes 22 and the interval 130000 / 23 = 5652;
        // itemWidth is then 984 / 10 = 98.
        if (videoDurationSeconds > 60 * 1000) {
            count = (int) (videoDurationSeconds / intervalMs);
            float gap = videoDurationSeconds - intervalMs * count;
            if (gap != 0) {
                if (gap > intervalMs / 2) {
                    count = count + 1;
                    intervalMs = (long) (videoDurationSeconds * 1.0f / (count + 1));
                } else {
                    intervalMs = (long) (videoDurationSeconds * 1.0f / count);
                }
            }

            itemWidth = (int) (totalWidth * 1.0f / (60 * 1000 / intervalMs));
        } else {
            // Short videos spread exactly count items; e.g. duration 30 and count 10 give interval
            // 3 and, with 984 px, itemWidth 98.
            intervalMs = (long) (videoDurationSeconds * 1.0f / count);
            itemWidth = (int) (totalWidth * 1.0f / count);
        }

        for (int i = 0; i < count; i++) {
            timestamps.add(intervalMs * i);
        }
    }

    private void createCoverViews() {
        for (int i = 0; i < timestamps.size(); i++) {
            VideoCoverImageTouch view = new VideoCoverImageTouch(getContext());
            LayoutParams params = new LayoutParams(itemWidth, itemHeight);

            view.setLayoutParams(params);
            view.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // The Long tag is what VideoCoverImage.loadCover parses as the frame time; the index
            // goes in a separate keyed tag.
            view.setTag(timestamps.get(i));
            view.setTag(R.id.image_index, i);
            view.setFastVideoEditor(videoEditor);
            addView(view, params);
        }
    }

    public synchronized void updateVisibleCovers() {
        Rect rect = new Rect();
        // The visible rect is in this view's own coordinates, so it can be compared with the
        // children's left and right edges.
        getLocalVisibleRect(rect);
        for (int i = 0; i < getChildCount(); i++) {
            VideoCoverImage view = (VideoCoverImage) getChildAt(i);
            if (view.getRight() < rect.left || view.getLeft() > rect.right) {
                // Children fully off-screen have their loading flag cleared so they can be queued
                // again when they come back into view.
                view.finishLoading();
                continue;
            }

            // tryStartLoading keeps a child from being queued twice while it is still flagged.
            if (view.tryStartLoading()) {
                pendingIndexes.add(i);
            }
        }

        scheduleNextLoad();
    }

    private void loadCoverImage(VideoCoverImage view) {
        view.loadCover(new Action0() {
            @Override
            public void call() {
                // Runs on the UI thread once the frame is ready or was cached, freeing the single
                // load slot and sending the next tick.
                busy = false;
                scheduleNextLoad();
            }
        }, true);
    }

    private void scheduleNextLoad() {
        handler.sendEmptyMessage(0);
    }

    @Override
    public boolean handleMessage(Message message) {
        switch (message.what) {
            case R.id.show_image_item:
                notifySelectedTime();
                return true;
            default:
                if (!busy) {
                    synchronized (pendingIndexes) {
                        Integer idx = pendingIndexes.poll();
                        // The bound check skips indexes queued before the children were rebuilt or
                        // removed.
                        if (idx != null && getChildCount() > idx) {
                            busy = true;
                            loadCoverImage((VideoCoverImage) getChildAt(idx));
                        }
                    }
                }
                break;
        }

        return false;
    }

    private CoverSelectListener coverListener;

    public void setCoverListener(CoverSelectListener listener) {
        this.coverListener = listener;
    }

    public interface CoverSelectListener {
        void onCoverSelected(long time);
    }
}
