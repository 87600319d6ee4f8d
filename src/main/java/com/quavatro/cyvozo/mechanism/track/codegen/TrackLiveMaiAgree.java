/*
 * Payload for the Click-type live_mai_agree event, marked not real-time, with nine string fields
 * that start empty. It shares its field set with the live_mai_apply, live_mai_quickapply and
 * live_mai_wait payloads.
 */
package com.quavatro.cyvozo.mechanism.track.codegen;

import com.quavatro.cyvozo.base.utils.ProguardKeep;
import com.quavatro.inke.base.track.LogType;
import com.quavatro.inke.base.track.Track;

//用于自动生成代码
@Track(type = LogType.Click, eventId = "live_mai_agree", realTime = false)
public class TrackLiveMaiAgree implements ProguardKeep {
    public String live_id = "";
    public String live_uid = "";
    public String role = "";
    public String status = "";
    public String wait_users = "";
    public String type = "";
    public String res_id = "";
    public String apply_uid = "";
    public String action = "";
}
