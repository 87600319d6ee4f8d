/*
 * Builds TrackData records for objects whose class carries @Track. Each record is filled from the
 * session state, the annotation and the suppliers given to the constructor, and is returned to
 * TrackDataPool when released. Each record gets a per-user sequence number from nextSeq, and chk
 * is computed last, from the already-filled record.
 */
package com.quavatro.inke.base.track;

import android.support.annotation.NonNull;

import com.quavatro.cyvozo.base.utils.guava.Supplier2;

import rx.functions.Func1;

public class TrackDataFactory implements TrackFactory {

    /**
     * Shared by every factory instance; nextSeq guards both fields with the class lock.
     */
    private static int lastSeq = 0;
    private static int lastUid = 0;
    private final Func1<TrackData, String> chkSupplier;
    private final Supplier2<String> pathSupplier;
    private final Supplier2<Integer> userIdSupplier;
    private final Supplier2<String> logIdSupplier;

    public TrackDataFactory(@NonNull Supplier2<String> pathSupplier,
                            @NonNull Supplier2<Integer> userIdSupplier,
                            @NonNull Supplier2<String> logIdSupplier,
                            @NonNull Func1<TrackData, String> chkSupplier) {
        this.pathSupplier = pathSupplier;
        this.userIdSupplier = userIdSupplier;
        this.logIdSupplier = logIdSupplier;
        this.chkSupplier = chkSupplier;
    }

    @NonNull
    @Override
    public TrackData create(@NonNull Object info) {
        // Rejects the object before any pooled record is taken, so a failure leaks nothing from
        // the pool.
        if (!info.getClass().isAnnotationPresent(Track.class)) {
            throw new IllegalArgumentException("对象没有标注@Track, 不能作为埋点发送");
        }

        TrackData trackData = TrackDataPool.obtain();
        trackData.info = info;
        // getSessionId and isInSession both call SessionManager.start, so building the first
        // record also starts session tracking.
        trackData.session = SessionManager.getSessionId();
        trackData.when = String.valueOf(System.currentTimeMillis());
        // Is "1" while at least one page is showing.
        trackData.mod = SessionManager.isInSession() ? "1" : "0";

        Track metaData = TrackAnnotations.findTrackAnnotation(info, Track.class);
        trackData.eventId = "" + metaData.eventId();
        trackData.type = LogType.getName(metaData.type());
        trackData.logId = logIdSupplier.get();
        trackData.path = metaData.withPath() ? pathSupplier.get() : "";
        Integer userId = userIdSupplier.get();
        // Interned, so records for the same user share one string instance.
        trackData.userId = String.valueOf(userId).intern();
        trackData.seq = String.valueOf(nextSeq(userId));
        // Runs after every other field is set, so the check function sees the complete record.
        trackData.chk = chkSupplier.call(trackData);
        return trackData;
    }

    @Override
    public void releaseData(TrackData trackData) {
        // The record's own recycle runs before it goes back to the pool.
        trackData.recycle();
        TrackDataPool.recycle(trackData);
    }

    /**
     * For example, calls for uid 7 return 1, 2, 3; switching to uid 9 restarts at 1. After
     * Integer.MAX_VALUE the increment wraps to a negative number and is reset to 1.
     */
    private static synchronized int nextSeq(final int uid) {
        int seq = lastSeq;
        if (uid != lastUid) {
            seq = 1;
        } else {
            seq++;
            if (seq <= 0) {
                seq = 1;
            }
        }

        lastUid = uid;
        lastSeq = seq;

        return seq;
    }
}
