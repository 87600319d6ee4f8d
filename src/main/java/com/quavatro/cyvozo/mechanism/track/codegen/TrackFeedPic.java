/*
 * Real-time Click event feed_pic for a feed picture, carrying current and total alongside like and
 * comment counts, all held as strings that start empty rather than as numbers.
 */
package com.quavatro.cyvozo.mechanism.track.codegen;

import com.quavatro.cyvozo.base.utils.ProguardKeep;
import com.quavatro.inke.base.track.LogType;
import com.quavatro.inke.base.track.Track;

@Track(type = LogType.Click, eventId = "feed_pic", realTime = true)
public class TrackFeedPic implements ProguardKeep {
    public String comment_num = "";
    public String current = "";
    public String feed_id = "";
    public String feed_uid = "";
    public String like_num = "";
    public String token = "";
    public String total = "";
    public String type = "";
}
