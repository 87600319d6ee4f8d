/*
 * Records one live notification by time, notification id and creator, sorting by push time while
 * treating two records with the same creator as equal.
 */
package com.quavatro.cyvozo.business.push.passthrough;

import android.support.annotation.NonNull;

import java.io.Serializable;

/**
 *  直播通知使用的 pushModel
 */
public class LivePushModel implements Serializable, Comparable {


    //直播通知的时间间隔
    public static final int LIVE_GAPTIME = 60 * 20;

    //直播通知的 ID 【0-9】
    public static final int ID_LENGTH = 10;

    public static final int LIVE_START_ID = 0x7ffff;

    public long pushTime;
    public int pushNotifyId;
    public int creatorId;

    public LivePushModel(long pushTime, int pushNotifyId, int creatorId) {
        this.pushTime = pushTime;
        this.pushNotifyId = pushNotifyId;
        this.creatorId = creatorId;
    }


    @Override
    public int compareTo(@NonNull Object another) {
        // Any argument that is not a LivePushModel compares as equal rather than throwing.
        if (another == null || !(another instanceof LivePushModel)) {
            return 0;
        }
        LivePushModel pushModel = (LivePushModel) another;
        // An earlier pushTime sorts first; the long difference is narrowed to int.
        return (int) (this.pushTime - pushModel.pushTime);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof LivePushModel)) return false;

        LivePushModel model = (LivePushModel) o;

        // Equality and hashCode use creatorId alone, so a set keeps one record per creator
        // whatever its time or id.
        return creatorId == model.creatorId;

    }

    @Override
    public int hashCode() {
        return creatorId;
    }
}
