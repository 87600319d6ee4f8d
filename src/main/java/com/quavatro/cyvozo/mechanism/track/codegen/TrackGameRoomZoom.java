/*
 * Non-real-time Click event game_room_zoom carrying the live id, live uid and screen value, each
 * starting as an empty string.
 */
package com.quavatro.cyvozo.mechanism.track.codegen;

import com.quavatro.cyvozo.base.utils.ProguardKeep;
import com.quavatro.inke.base.track.LogType;
import com.quavatro.inke.base.track.Track;

@Track(type = LogType.Click, eventId = "game_room_zoom", realTime = false)
public class TrackGameRoomZoom implements ProguardKeep {
    public String live_id = "";
    public String live_uid = "";
    public String screen = "";
}
