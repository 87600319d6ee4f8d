/*
 * Real-time Click event feed_new_like_button recording an action on a feed with its feed uid and
 * token, all starting empty.
 */
package com.quavatro.cyvozo.mechanism.track.codegen;

import com.quavatro.cyvozo.base.utils.ProguardKeep;
import com.quavatro.inke.base.track.LogType;
import com.quavatro.inke.base.track.Track;

@Track(type = LogType.Click, eventId = "feed_new_like_button", realTime = true)
public class TrackFeedNewLikeButton implements ProguardKeep {
    public String action = "";
    public String feed_id = "";
    public String feed_uid = "";
    public String token = "";
}
