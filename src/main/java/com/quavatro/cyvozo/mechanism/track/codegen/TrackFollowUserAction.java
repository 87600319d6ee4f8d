/*
 * Real-time Action event follow_user_action recording a follow action with the followed uid, the
 * target object's id and type, position, role and token, each starting as an empty string.
 */
package com.quavatro.cyvozo.mechanism.track.codegen;

import com.quavatro.cyvozo.base.utils.ProguardKeep;
import com.quavatro.inke.base.track.LogType;
import com.quavatro.inke.base.track.Track;

@Track(type = LogType.Action, eventId = "follow_user_action", realTime = true)
public class TrackFollowUserAction implements ProguardKeep {
    public String action = "";
    public String follow_uid = "";
    public String obj_id = "";
    public String obj_type = "";
    public String pos = "";
    public String role = "";
    public String token = "";
}
