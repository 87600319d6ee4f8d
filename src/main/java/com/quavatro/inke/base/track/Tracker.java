/*
 * Collects TrackData records in a pending list and hands them to a TrackUploader in batches. track
 * gets a record from the factory; add appends it under pendingLock, trims the list to
 * maxPendingCount by dropping the oldest, and flushes at once when asked to or during the first
 * realTimeWindowMs after construction. A Handler on a shared looper thread also flushes every
 * uploadSpanInMills. The uploader's first callback notifies recycle listeners and releases each
 * record; the second puts the batch back at the head of the pending list.
 */
package com.quavatro.inke.base.track;

import android.os.Handler;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.util.Log;

import com.quavatro.cyvozo.base.utils.concurrent.ThreadUtils;
import com.quavatro.cyvozo.base.utils.guava.ReferenceUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/**
 * 收集和发送数据
 */
public class Tracker {

	/**
	 * Read on every add and measured from each Tracker's construction; 15000 ms by default.
	 */
	public static volatile long realTimeWindowMs = TimeUnit.SECONDS.toMillis(15);
	/**
	 * Upper bound on pending records: with 5000, adding the 5001st drops the oldest.
	 */
	public static volatile int maxPendingCount = 5000;
    /**
     * Static, so listeners added through any Tracker hear recycles from all of them; the
     * LinkedHashSet keeps insertion order and drops entries that are equal.
     */
    private static final Set<RecycleListener> recycleListeners = Collections.synchronizedSet(new LinkedHashSet<RecycleListener>());

    private final TrackUploader uploader;
	private final long uploadSpanInMills;
	private final long startTime;

	private final Object pendingLock = new Object();
	private final List<TrackData> pendingData = new ArrayList<>(200);
	private final Handler handler;

	/**
	 * Runs on the handler's looper; flush posts it again, which keeps the periodic cycle going.
	 */
	private final Runnable flushRunnable = new Runnable() {
		@Override
		public void run() {
			Log.d("Tracker", "定时发送埋点，timeSpan: " + uploadSpanInMills);
			flush();
		}
	};

	private final TrackFactory factory;

    public Tracker(
		   @IntRange (from = 10/*ms*/)long timeSpanInMills,
		   @NonNull TrackUploader uploader, @NonNull TrackFactory factory) {
		this.uploadSpanInMills = timeSpanInMills;
		this.uploader = uploader;
        this.factory = factory;

        startTime = System.currentTimeMillis();

		// Timed flushes run on the looper thread from ThreadUtils.looperThread, while flushes
		// triggered by add run on the caller's thread.
		handler = new Handler(ThreadUtils.looperThread.get().getLooper());
		handler.postDelayed(flushRunnable, timeSpanInMills);
    }

	private void flush() {
		// Cancels the queued timed run, so the next one fires a full span after this flush,
		// whether the timer or add started it.
		handler.removeCallbacks(flushRunnable);

		// The batch is copied out under the lock, so records added during the upload go into a
		// later batch.
		final List<TrackData> trackDataList = drainPending();
		if (!trackDataList.isEmpty()) {
			uploader.upload(trackDataList,
					new Runnable() {
						@Override
						public void run() {
							recycleAll(trackDataList);
						}
					},
					new Runnable() {
						@Override
						public void run() {
							// Puts the batch ahead of newer records, keeping oldest-first order,
							// but trimming can then drop the restored records if the list is over
							// the limit.
							restorePending(trackDataList);
						}
					});
		}

		handler.postDelayed(flushRunnable, uploadSpanInMills);
	}

    private void recycleAll(List<TrackData> trackDataList) {
        for(TrackData data : trackDataList) {
			// info is read before releaseData hands the record back to the pool for reuse.
			notifyRecycled(data.info);
            factory.releaseData(data);
        }
    }

    private void notifyRecycled(Object info) {
        // A record with null info skips the listeners but is still released by recycleAll.
        if (info == null) {
            Log.d("Tracker", "要回收的对象为null，不用回收");
            return;
        }

        for (RecycleListener l : recycleListeners) {
            l.onRecycled(info);
        }
    }

	/**
	 * 添加待发送的数据，如果是实时发送，则立即发送一包数据。
	 * @param info 数据对象
	 */
    public void track(@NonNull final Object info) {
		ReferenceUtils.checkNotNull(info);

        // create throws IllegalArgumentException when the object's class lacks @Track.
        TrackData trackData = factory.create(info);
		// The result of isTrackable decides whether this record forces an immediate flush.
		boolean isImmediate = isTrackable(info);
        add(trackData, isImmediate);
    }


	/**
	 * The same as {@link #track(Object)}.
	 */
	public void trackEvent(@NonNull final Object info) {
		track(info);
	}

	/**
	 * The same as {@link #track(Object)}.
	 */
	public void send(@NonNull final Object info) {
		track(info);
	}

	/**
	 * Tells callback of each tracked object once its data has been sent.
	 * @return false when callback was added before
	 */
	public boolean addRecycleCallback(@NonNull final TrackBuffer.RecycleCallback callback) {
		// The wrapper compares by callback identity, so adding the same callback a second time
		// returns false.
		return recycleListeners.add(new RecycleCallbackListener(callback));
	}

	/**
	 * 添加待发送的数据，如果是实时发送，则立即发送一包数据。
	 * @param trackData 数据
	 * @param isImmediate true if need to upload immediately
     */
	public void add(@NonNull TrackData trackData, boolean isImmediate) {
		ReferenceUtils.checkNotNull(trackData);

		synchronized (pendingLock) {
			pendingData.add(trackData);
			trimToLimit(pendingData);
		}

        // With the default 15000 ms window, every add within 15 s of construction flushes at once;
        // after that, records wait for the timer unless isImmediate is true.
        if (isImmediate || isInRealtimeWindow()) {
            Log.d("Tracker", "实时发送埋点， cause:" + trackData);
            flush();
        }
	}

	private boolean isTrackable(@NonNull Object data) {
		return TrackAnnotations.isTracked(data);
	}

	/**
	 * 是否在实时发送时间窗口内
	 * @return true or false
     */
	private boolean isInRealtimeWindow(){
		// Uses wall-clock time, and the boundary is inclusive: exactly 15000 ms after start still
		// counts as inside the window.
		return System.currentTimeMillis() - startTime <= realTimeWindowMs;
	}

	private void restorePending(@NonNull Collection<TrackData> tracks) {
		synchronized (pendingLock) {
			pendingData.addAll(0, ReferenceUtils.checkNotNull(tracks));
			trimToLimit(pendingData);
		}
	}

	private void trimToLimit(List<TrackData> data) {
		// Removes from index 0, the oldest, one at a time; with a limit of 5000 and 5003 records,
		// three are removed.
		while (data.size() > maxPendingCount) {
			TrackData removed = data.remove(0);
			Log.w("Tracker", "超过最大数量限制，移除最老的埋点：" + removed);
		}
	}

	@NonNull
	private List<TrackData> drainPending() {
		synchronized (pendingLock){
			final List<TrackData> trackDataList;
			if (pendingData.isEmpty()) {
				// The empty list is never uploaded, because flush checks for it first.
				trackDataList = Collections.emptyList();
			} else {
				trackDataList = new ArrayList<>(pendingData);
				pendingData.clear();
			}
			return trackDataList;
		}
	}

    public interface RecycleListener {
        void onRecycled(@NonNull Object data);
    }

    /**
     * A {@link TrackBuffer.RecycleCallback} as a listener; equal when the callbacks are the same.
     */
    private static final class RecycleCallbackListener implements RecycleListener {
        private final TrackBuffer.RecycleCallback callback;

        RecycleCallbackListener(TrackBuffer.RecycleCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onRecycled(@NonNull Object data) {
            callback.onRecycle(data);
        }

        @Override
        public boolean equals(Object o) {
            // Uses reference equality, so two wrappers are equal only when they hold the very same
            // callback object, which matches the identity-based hashCode.
            return o instanceof RecycleCallbackListener && ((RecycleCallbackListener) o).callback == callback;
        }

        @Override
        public int hashCode() {
            return System.identityHashCode(callback);
        }
    }
}
