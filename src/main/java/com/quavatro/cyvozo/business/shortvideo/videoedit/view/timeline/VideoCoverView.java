/*
 * Builds the same frame-thumbnail row without selection or touch handling, requesting the smaller
 * frames (big false). setup stores the video size, the duration and the per-screen count, then
 * reset rebuilds one VideoCoverImage child per computed timestamp and queues the visible ones.
 * Handler ticks load one queued child at a time, and each load's callback frees the slot and sends
 * the next tick. pendingIndexes and busy are static, shared by every instance of this class.
 */
package com.quavatro.cyvozo.business.shortvideo.videoedit.view.timeline;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.dimens.DensityUtils;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.common.widget.ScreenUtils;
import com.quavatro.meelivevideo.meishe.FastVideoEditor;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.Queue;

import rx.functions.Action0;

public class VideoCoverView extends LinearLayout implements Handler.Callback {

    public final List<Long> timestamps = new ArrayList<>();
    private static final Queue<Integer> pendingIndexes = new ArrayDeque<>();
    private int contentWidth, countPerScreen;
    /**
     * Used as given, in the same unit as the 60 * 1000 threshold and intervalMs.
     */
    public long videoDuration;
    private long intervalMs;
    private Handler handler;
    private int padding, itemWidth, itemHeight;
    private static volatile boolean busy;
    private FastVideoEditor videoEditor;
    public int videoWidth;
    public int videoHeight;

    public VideoCoverView(Context context) {
        super(context);
        init();
    }

    public VideoCoverView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setWillNotDraw(false);
        padding = DensityUtils.dpToPx(getContext(), 16.0f);
        handler = new Handler(this);
        contentWidth = ScreenUtils.getScreenWidth(ResourceUtils.getAppContext()) - padding;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        clearViews();
    }

    /**
     * The fields must be set before reset, because computeTimestamps and createCoverViews read
     * them; itemHeight comes from the measured height, so an unmeasured view gives children 0 px
     * tall.
     */
    synchronized void setup(FastVideoEditor videoEditor, long duration, int width, int height, int count) {
        this.videoWidth = width;
        this.videoHeight = height;

        intervalMs = 60 * 1000 / count;
        countPerScreen = count;
        this.videoEditor = videoEditor;
        videoDuration = duration;
        reset();
    }

    private synchronized void reset() {
        // The queue and busy flag are cleared so indexes from the old children are never loaded
        // into the rebuilt ones.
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

    private void clearViews() {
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

    private void computeTimestamps() {
        timestamps.clear();
        itemHeight = getMeasuredHeight();
        int totalWidth = contentWidth - padding;
        int count = countPerScreen;

        // E.g. duration 90000 and interval 6000 give count 15 with no gap, so the interval stays
        // 6000 and itemWidth is 984 / 10 = 98 px.
        if (videoDuration > 60 * 1000) {
            count = (int) (videoDuration / intervalMs);
            float gap = videoDuration - intervalMs * count;
            if (gap != 0) {
                if (gap > intervalMs / 2) {
                    count = count + 1;
                    intervalMs = (long) (videoDuration * 1.0f / (count + 1));
                } else {
                    intervalMs = (long) (videoDuration * 1.0f / count);
                }
            }

            itemWidth = (int) (totalWidth * 1.0f / (60 * 1000 / intervalMs));
        } else {
            // E.g. duration 45000 and count 10 give interval 4500 and itemWidth 98 with 984 px.
            intervalMs = (long) (videoDuration * 1.0f / count);
            itemWidth = (int) (totalWidth * 1.0f / count);
        }

        for (int i = 0; i < count; i++) {
            timestamps.add(intervalMs * i);
        }
    }

    private void createCoverViews() {
        for (int i = 0; i < timestamps.size(); i++) {
            VideoCoverImage view = new VideoCoverImage(getContext());
            LayoutParams params = new LayoutParams(itemWidth, itemHeight);

            view.setLayoutParams(params);
            view.setScaleType(ImageView.ScaleType.CENTER_CROP);
            view.setTag(timestamps.get(i));
            view.setTag(R.id.image_index, i);
            view.setFastVideoEditor(videoEditor);
            addView(view, params);
        }
    }

    public synchronized void updateVisibleCovers() {
        Rect rect = new Rect();
        getLocalVisibleRect(rect);
        for (int i = 0; i < getChildCount(); i++) {
            VideoCoverImage view = (VideoCoverImage) getChildAt(i);
            // A child is off-screen only if it lies wholly left or right of the visible rect;
            // partly visible children are queued.
            if (view.getRight() < rect.left || view.getLeft() > rect.right) {
                view.finishLoading();
                continue;
            }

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
                busy = false;
                scheduleNextLoad();
            }
        }, false);
    }

    private void scheduleNextLoad() {
        handler.sendEmptyMessage(0);
    }

    @Override
    public boolean handleMessage(Message message) {
        // Only one load runs at a time; a tick that arrives while busy does nothing, and the
        // running load's callback sends the next one.
        if (!busy) {
            synchronized (pendingIndexes) {
                Integer idx = pendingIndexes.poll();
                if (idx != null && getChildCount() > idx) {
                    busy = true;
                    loadCoverImage((VideoCoverImage) getChildAt(idx));
                }
            }
        }
        return false;
    }
}
