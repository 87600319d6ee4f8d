/*
 * Times a room change by storing the elapsedRealtime value in markStart and logging the difference
 * in logCost under the ChangeRoomPerf tag.
 */
package com.quavatro.cyvozo.business.room.util;

import android.os.SystemClock;
import android.util.Log;

public class RoomChangePerf {

    private static long startElapsedMillis;

    public static void markStart() {
        // 从切换房间开始计时，到首帧回调
        startElapsedMillis = SystemClock.elapsedRealtime();
    }

    public static void logCost() {
        // If markStart was never called, the start time is 0 and the cost is the time since boot.
        long cost = SystemClock.elapsedRealtime() - startElapsedMillis;
        Log.i("ChangeRoomPerf", "Room change first video frame play cost: " + cost + "ms");
    }
}
