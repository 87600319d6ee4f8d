/*
 * Payload for the Click-type hall_follow_dislike event, marked not real-time, with five string
 * fields. Its rec_size is held as text, not a number.
 */
package com.quavatro.cyvozo.mechanism.track.codegen;

import com.quavatro.cyvozo.base.utils.ProguardKeep;
import com.quavatro.inke.base.track.LogType;
import com.quavatro.inke.base.track.Track;

//用于自动生成代码
@Track(type = LogType.Click, eventId = "hall_follow_dislike", realTime = false)
public class TrackHallFollowDislike implements ProguardKeep {
    public String token = "";
    public String live_id = "";
    public String live_uid = "";
    public String rec_size = "";
    public String delete_token = "";
}
