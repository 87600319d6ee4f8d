/*
 * Click event share_copy_url with realTime false and seven String fields; obj_uid and live_uid sit
 * side by side, and timestamp is text, so a numeric time must be converted first.
 */
package com.quavatro.cyvozo.mechanism.track.codegen;

import com.quavatro.cyvozo.base.utils.ProguardKeep;
import com.quavatro.inke.base.track.LogType;
import com.quavatro.inke.base.track.Track;

//用于自动生成代码
@Track(type = LogType.Click, eventId = "share_copy_url", realTime = false)
public class TrackShareCopyUrl implements ProguardKeep {
    public String platform = "";
    public String type = "";
    public String obj_uid = "";
    public String role = "";
    public String method = "";
    public String timestamp = "";
    public String live_uid = "";
}
