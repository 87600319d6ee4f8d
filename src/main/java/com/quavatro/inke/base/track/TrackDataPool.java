/*
 * Shares up to 100 reusable TrackData objects across threads through a synchronized
 * support-library pool. obtain takes a pooled object, counting the reuse, or allocates one when
 * the pool is empty. recycle gives an object back, and the pool keeps it only while it holds fewer
 * than 100.
 */
package com.quavatro.inke.base.track;

import android.support.annotation.NonNull;
import android.support.v4.util.Pools;

import java.util.concurrent.atomic.AtomicInteger;

public class TrackDataPool {

	public static final AtomicInteger reuseCount = new AtomicInteger(0);
	public static final AtomicInteger allocCount = new AtomicInteger(0);
	private static final Pools.Pool<TrackData> pool = new Pools.SynchronizedPool<>(100);

	public static void recycle(TrackData data){
		if (data != null) {
			pool.release(data);
		}
	}

	/**
	 * The same as {@link #obtain()}.
	 */
	@NonNull
	public static TrackData acquire() {
		return obtain();
	}

	@NonNull
	public static TrackData obtain(){
		TrackData data = pool.acquire();
		if (data == null) {
			data = new TrackData();
		} else {
			reuseCount.incrementAndGet();
		}
		return data;
	}
}
