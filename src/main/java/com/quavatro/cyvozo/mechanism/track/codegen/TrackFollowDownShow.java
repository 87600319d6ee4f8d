/*
 * Carries the Visit event follow_down_show, flagged not real-time, as a list of Info entries, each
 * with live_id, live_uid, pos and token.
 */
package com.quavatro.cyvozo.mechanism.track.codegen;

import java.util.ArrayList;
import java.util.List;

import com.quavatro.cyvozo.base.utils.ProguardKeep;
import com.quavatro.inke.base.track.LogType;
import com.quavatro.inke.base.track.Track;

//用于自动生成代码
@Track(type = LogType.Visit, eventId = "follow_down_show", realTime = false)
public class TrackFollowDownShow implements ProguardKeep {
    /**
     * Starts empty rather than null, so entries can be added straight away.
     */
    public List<Info> infos = new ArrayList<>();

    public static class Info implements ProguardKeep {
        public String live_id = "";
        public String live_uid = "";
        public String pos = "";
        public String token = "";
    }
}
