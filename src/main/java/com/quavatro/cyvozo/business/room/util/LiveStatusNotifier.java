/*
 * Passes a live id to a status listener through one static helper, which skips the call when the
 * listener is null or the id is null or empty.
 */
package com.quavatro.cyvozo.business.room.util;

import android.text.TextUtils;

public class LiveStatusNotifier {

    public interface LiveStatusListener {
        void onStatusChanged(String liveId);
    }
    
    public static void notifyLiveStatus(LiveStatusListener liveStatusListener, String liveId, int userId) { 
        if (liveStatusListener != null && !TextUtils.isEmpty(liveId)) {
            liveStatusListener.onStatusChanged(liveId);
        }
    }
}
