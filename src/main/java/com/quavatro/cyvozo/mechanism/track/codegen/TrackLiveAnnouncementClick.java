/*
 * Payload for the Click-type live_announcement_click event, marked not real-time, with nine string
 * fields that start empty. It shares its field set and order with the live_announcement payload.
 */
package com.quavatro.cyvozo.mechanism.track.codegen;

import com.quavatro.cyvozo.base.utils.ProguardKeep;
import com.quavatro.inke.base.track.LogType;
import com.quavatro.inke.base.track.Track;

//用于自动生成代码
@Track(type = LogType.Click, eventId = "live_announcement_click", realTime = false)
public class TrackLiveAnnouncementClick implements ProguardKeep {
    public String obj_id = "";
    public String obj_uid = "";
    public String enter = "";
    public String live_id = "";
    public String live_uid = "";
    public String role = "";
    public String pos = "";
    public String button = "";
    public String live_type = "";
}
