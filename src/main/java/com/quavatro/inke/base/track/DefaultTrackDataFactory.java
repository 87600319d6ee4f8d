/*
 * Builds pooled TrackData records from objects whose class carries @Track. It fills session, time,
 * visibility, event id, type, log id, path and user id, then a per-user sequence number, and last
 * a check value computed over the filled record. Records are taken from TrackDataPool, and
 * releaseData clears them and returns them there. The sequence counter and the last user id are
 * static, so every factory instance shares one numbering, guarded by a synchronized method.
 */
package com.quavatro.inke.base.track;

import android.support.annotation.NonNull;

import com.quavatro.cyvozo.base.utils.guava.Supplier;

import rx.functions.Func1;

public class DefaultTrackDataFactory implements TrackFactory {

    private static int sequence = 0;
    private static int lastUserId = 0;

    private final Supplier<String> pathSupplier;
    private final Supplier<Integer> userIdSupplier;
    private final Supplier<String> logIdSupplier;
    private final Func1<TrackData, String> chkSupplier;

    public DefaultTrackDataFactory(@NonNull Supplier<String> pathSupplier,
                                   @NonNull Supplier<Integer> userIdSupplier,
                                   @NonNull Supplier<String> logIdSupplier,
                                   @NonNull Func1<TrackData, String> chkSupplier) {
        this.pathSupplier = pathSupplier;
        this.userIdSupplier = userIdSupplier;
        this.logIdSupplier = logIdSupplier;
        this.chkSupplier = chkSupplier;
    }

    @Override
    public @NonNull TrackData create(@NonNull Object trackData) {
        // Any object without @Track on its class is rejected before a pooled record is taken.
        if (!trackData.getClass().isAnnotationPresent(Track.class)) {
            throw new IllegalArgumentException("对象没有标注@Track, 不能作为埋点发送");
        }

        TrackData data = TrackDataPool.obtain();
        data.info = trackData;
        data.session = TrackSession.getSessionId();
        data.when = String.valueOf(System.currentTimeMillis());
        // "1" when at least one activity is started, "0" otherwise.
        data.mod = TrackSession.hasVisiblePage() ? "1" : "0";

        Track track = TrackAnnotations.findTrackAnnotation(trackData, Track.class);
        // Non-null here, because the check above already found the annotation on the same class.
        data.eventId = "cj_" + track.eventId();
        data.type = LogType.getName(track.type());
        data.logId = logIdSupplier.get();
        // Events that don't ask for a path get an empty string rather than null.
        data.path = track.withPath() ? pathSupplier.get() : "";

        Integer uid = userIdSupplier.get();
        // intern() makes equal user-id strings share one instance across records.
        data.userId = String.valueOf(uid).intern();

        data.seq = String.valueOf(nextSeq(uid));
        // The check value is computed last because chkSupplier receives the record with every
        // other field, including seq, already set.
        data.chk = chkSupplier.call(data);
        return data;
    }

    @Override
    public void releaseData(TrackData trackData) {
        // The fields are cleared before the record goes back to the pool, so a pooled record holds
        // nothing from its last event.
        trackData.recycle();
        TrackDataPool.recycle(trackData);
    }

    /**
     * Returns 1 when uid differs from the previous call, and otherwise the previous value plus
     * one, with a wrap to 1 when it overflows past Integer.MAX_VALUE. For example, calls with uids
     * 7, 7, 9 yield 1, 2, 1.
     */
    private static synchronized int nextSeq(int uid) {
        int seq = sequence;

        // 如果userId发生变化
        if (uid != lastUserId) {
            seq = 1;
        } else {
            // 如果seq自增后小于等于0,
            // 那么改为1，防止数字溢出
            seq = seq + 1;
            if (seq <= 0) {
                seq = 1;
            }
        }

        lastUserId = uid;
        sequence = seq;
        return seq;
    }
}
