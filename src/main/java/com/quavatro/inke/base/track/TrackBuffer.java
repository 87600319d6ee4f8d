/*
 * Collects tracking records in memory and hands them in batches to a TrackUploader. Batches go out
 * on a repeating timer on a background Handler. They also go out at once for realTime events, and
 * for anything added within realTimeWindowMillis of construction. A flush drains the whole buffer
 * under bufferLock. On success the records are reported to every recycle callback and released to
 * the factory. On failure they are put back at the front, so the next flush retries them. Size is
 * capped at maxBufferSize by dropping the oldest records.
 */
package com.quavatro.inke.base.track;

import android.os.Handler;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;

import com.quavatro.cyvozo.base.utils.concurrent.ConcurrentUtils;
import com.quavatro.cyvozo.base.utils.guava.Preconditions;
import com.quavatro.cyvozo.base.utils.log.Logger;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

public class TrackBuffer  {

    /** 实时判断, 创建对象后多长时间以内是实时 */
    public static volatile long realTimeWindowMillis = TimeUnit.SECONDS.toMillis(15);
    /** 最多缓存的记录条数 */
    public static volatile int maxBufferSize = 5000;
    /** 记录所有回收回调 */
    private static final Set<RecycleCallback> recycleCallbacks =
            Collections.synchronizedSet(new LinkedHashSet<RecycleCallback>());

    /**
     * Guards every read and write of buffer, since add, restore and drainBuffer can run on
     * different threads.
     */
    private final Object bufferLock = new Object();
    private final List<TrackData> buffer = new ArrayList<>(200);

    /**
     * Each run flushes, and flush posts this task again, so the timer keeps repeating.
     */
    private final Runnable flushTask = new Runnable() {
        @Override public void run() {
            Logger.debug("定时发送埋点，timeSpan: %s", uploadSpanMillis);
            flush();
        }
    };

    private final long uploadSpanMillis;
    private final long createdTime;
    private final Handler handler;
    private final TrackUploader uploader;
    private final TrackFactory factory;

    public TrackBuffer(@IntRange(from = 10) long uploadSpanInMills,
                       @NonNull TrackUploader uploader,
                       @NonNull TrackFactory factory) {
        this.uploadSpanMillis = uploadSpanInMills;
        this.uploader = uploader;
        this.factory = factory;
        this.createdTime = System.currentTimeMillis();
        // Runs on the shared background looper. This first post starts the repeating cycle.
        this.handler = new Handler(ConcurrentUtils.BackgroundThread.get().getLooper());
        handler.postDelayed(flushTask, uploadSpanInMills);
    }

    /**
     * 发送缓存数据
     */
    private void flush() {
        // Drops a pending timer run, so a flush triggered from add doesn't leave two scheduled
        // tasks. The post at the end restarts the full period from now.
        handler.removeCallbacks(flushTask);
        // Snapshot under the lock. Records added while the upload runs go into the emptied buffer,
        // not this batch.
        final List<TrackData> trackDataList = drainBuffer();
        Logger.debug("开始上传实时埋点 list: %s, time: %s", trackDataList, System.currentTimeMillis());

        if (!trackDataList.isEmpty()) {
            // Success releases the records. Failure calls restore, which puts the same list back
            // for the next flush.
            uploader.upload(trackDataList,
                    new Runnable() {
                        @Override public void run() {
                            recycleAll(trackDataList);
                        }
                    },
                    new Runnable() {
                        @Override public void run() {
                            restore(trackDataList);
                        }
                    }
            );
        }
        // 不管是否有数据，都要调用这句，以便维持定时继续调用
        handler.postDelayed(flushTask, uploadSpanMillis);
    }

    /** 回收所有对象 */
    private void recycleAll(List<TrackData> dataList) {
        for (TrackData trackData : dataList) {
            // Must run before factory.releaseData, which nulls info.
            notifyRecycled(trackData.info);
            factory.releaseData(trackData);
        }
    }

    /** 通知所有回收回调 */
    private void notifyRecycled(Object data) {
        if (data == null) { // 如果为null, 不用回收
            Logger.debug("要回收的对象为null，不用回收");
        } else {
            for (RecycleCallback callback : recycleCallbacks) {
                callback.onRecycle(data);
            }
        }
    }

    /**
     * 加入待发送队列
     * @param trackData 标注了@Track的对象
     */
    public void track(@NonNull Object trackData) {
        Preconditions.checkNotNull(trackData);
        TrackData data = factory.create(trackData);
        // realTime comes from the source object's annotation, not from the built record.
        add(data, isRealTime(trackData));
    }

    public void add(@NonNull TrackData data, boolean realTime) {
        Preconditions.checkNotNull(data);
        synchronized (bufferLock) {
            buffer.add(data);
            trimToMaxSize(buffer);
        }

        // Flushes on the caller's thread, outside bufferLock, when the event is realTime or the
        // buffer is still in its start-up window.
        if (realTime || isInRealTimeWindow()) {
            Logger.info("实时发送埋点， cause：%s", data);
            flush();
        }
    }

    /**
     * 是否实时发送
     *
     * @param trackData 埋点数据
     */
    private boolean isRealTime(@NonNull Object trackData) {
        return TrackAnnotations.isTracked(trackData);
    }

    /** 是否处于创建后的实时发送阶段 */
    private boolean isInRealTimeWindow() {
        // E.g. with construction at t=1000 ms and the default 15000 ms window, an add at 16000
        // flushes at once and one at 16001 waits for the timer.
        return System.currentTimeMillis() - createdTime <= realTimeWindowMillis;
    }

    /** 恢复数据到 buffer */
    private void restore(@NonNull Collection<TrackData> dataList) {
        synchronized (bufferLock) {
            // Inserting at index 0 keeps failed records ahead of ones added since the drain, so
            // trimming drops them first.
            buffer.addAll(0, Preconditions.checkNotNull(dataList));
            trimToMaxSize(buffer);
        }
    }

    private void trimToMaxSize(List<TrackData> trackDataList) {
        // Removes from the front, the oldest end. E.g. with maxBufferSize 5000 and 5003 records,
        // the first three are dropped one by one.
        while (trackDataList.size() > maxBufferSize) {
            TrackData oldestValue = trackDataList.remove(0);
            Logger.warn("超过最大数量限制，移除最老的埋点：%s", oldestValue);
        }
    }

    @NonNull
    private List<TrackData> drainBuffer() {
        synchronized (bufferLock) {
            final List<TrackData> result;
            if (buffer.isEmpty()) {
                // Shared immutable empty list. flush only checks it for emptiness, and so never
                // modifies it.
                result = Collections.emptyList();
            } else {
                // Copies before clearing, so later adds and restores don't change the batch being
                // uploaded.
                result = new ArrayList<>(buffer);
                buffer.clear();
            }
            return result;
        }
    }

    /**
     * 增加回收回调
     * @return 是否添加成功，重复添加时为false
     */
    public boolean addRecycleCallback(@NonNull RecycleCallback recycleCallback) {
        // recycleCallbacks is static, so a callback added through any buffer is notified by all
        // buffers. The LinkedHashSet keeps insertion order and rejects an equal callback.
        boolean success = recycleCallbacks.add(recycleCallback);
        if (!success) {
            Logger.warn("RecycleCallback：%s，已经添加过了，重复添加", recycleCallback);
        }
        return success;
    }

    /**
     * 埋点数据被“回收”时被通知的回调
     */
    public interface RecycleCallback {

        /**
         * 回收回调
         * @param trackData 被回收的埋点内容
         */
        void onRecycle(@NonNull Object trackData);
    }
}
