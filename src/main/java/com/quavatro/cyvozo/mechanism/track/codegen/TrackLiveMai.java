/*
 * Non-real-time Click event live_mai with live id, live uid, role, status and wait_users, all text
 * fields that start empty, so even a count goes in as a string.
 */
package com.quavatro.cyvozo.mechanism.track.codegen;

import com.quavatro.cyvozo.base.utils.ProguardKeep;
import com.quavatro.inke.base.track.LogType;
import com.quavatro.inke.base.track.Track;

@Track(type = LogType.Click, eventId = "live_mai", realTime = false)
public class TrackLiveMai implements ProguardKeep {
    public String live_id = "";
    public String live_uid = "";
    public String role = "";
    public String status = "";
    public String wait_users = "";
}
