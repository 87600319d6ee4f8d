/*
 * Click event rec_card_dislike with realTime false and twelve String fields; unlike
 * TrackOperCardShow, it stores obj_type, obj_id, obj_uid, obj_key, pos and token flat on the event
 * rather than in a nested list.
 */
package com.quavatro.cyvozo.mechanism.track.codegen;

import com.quavatro.cyvozo.base.utils.ProguardKeep;
import com.quavatro.inke.base.track.LogType;
import com.quavatro.inke.base.track.Track;

//用于自动生成代码
@Track(type = LogType.Click, eventId = "rec_card_dislike", realTime = false)
public class TrackRecCardDislike implements ProguardKeep {
    public String tab_key = "";
    public String city = "";
    public String gender = "";
    public String dislike = "";
    public String obj_type = "";
    public String obj_id = "";
    public String online_user = "";
    public String obj_uid = "";
    public String obj_key = "";
    public String pos = "";
    public String token = "";
    public String rec_text = "";
}
