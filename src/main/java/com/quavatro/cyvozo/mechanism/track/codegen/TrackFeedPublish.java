/*
 * Carries the Action event feed_publish, flagged not real-time, with the outcome, the ids tied to
 * the feed and the is_ flags. Every value, numbers and flags included, is a String that starts
 * empty, so callers convert before setting it.
 */
package com.quavatro.cyvozo.mechanism.track.codegen;

import com.quavatro.cyvozo.base.utils.ProguardKeep;
import com.quavatro.inke.base.track.LogType;
import com.quavatro.inke.base.track.Track;

//用于自动生成代码
@Track(type = LogType.Action, eventId = "feed_publish", realTime = false)
public class TrackFeedPublish implements ProguardKeep {
    public String status = "";
    public String errmsg = "";
    public String feed_id = "";
    public String duration_s = "";
    public String source = "";
    public String topic_id = "";
    public String res_id = "";
    public String song_id = "";
    public String tiezhi_id = "";
    public String title = "";
    public String text = "";
    public String is_speed = "";
    public String is_filter = "";
    public String is_effect_filter = "";
    public String is_effect_time = "";
    public String is_save = "";
}
