/*
 * Non-real-time Click event feed_pic_slide with exactly the same eight fields as feed_pic; only
 * the event id and the realTime flag differ between them.
 */
package com.quavatro.cyvozo.mechanism.track.codegen;

import com.quavatro.cyvozo.base.utils.ProguardKeep;
import com.quavatro.inke.base.track.LogType;
import com.quavatro.inke.base.track.Track;

@Track(type = LogType.Click, eventId = "feed_pic_slide", realTime = false)
public class TrackFeedPicSlide implements ProguardKeep {
    public String comment_num = "";
    public String current = "";
    public String feed_id = "";
    public String feed_uid = "";
    public String like_num = "";
    public String token = "";
    public String total = "";
    public String type = "";
}
