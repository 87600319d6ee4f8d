/*
 * Carries the values of the Basic event basic_app_grab, flagged not real-time; both fields start
 * empty rather than null.
 */
package com.quavatro.cyvozo.mechanism.track.codegen;

import com.quavatro.cyvozo.base.utils.ProguardKeep;
import com.quavatro.inke.base.track.LogType;
import com.quavatro.inke.base.track.Track;

//用于自动生成代码
@Track(type = LogType.Basic, eventId = "basic_app_grab", realTime = false)
public class TrackBasicAppGrab implements ProguardKeep {
    public String status = "";
    public String list = "";
}
