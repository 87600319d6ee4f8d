/*
 * Non-real-time Click event feed_comm_send carrying the feed id, feed uid, token and type, each an
 * empty string until set.
 */
package com.quavatro.cyvozo.mechanism.track.codegen;

import com.quavatro.cyvozo.base.utils.ProguardKeep;
import com.quavatro.inke.base.track.LogType;
import com.quavatro.inke.base.track.Track;

@Track(type = LogType.Click, eventId = "feed_comm_send", realTime = false)
public class TrackFeedCommSend implements ProguardKeep {
    public String feed_id = "";
    public String feed_uid = "";
    public String token = "";
    public String type = "";
}
