/*
 * Carries the Visit event feed_new_show_stay, flagged not real-time; infos starts as an empty
 * list, so entries can be added without a null check.
 */
package com.quavatro.cyvozo.mechanism.track.codegen;

import java.util.ArrayList;
import java.util.List;

import com.quavatro.cyvozo.base.utils.ProguardKeep;
import com.quavatro.inke.base.track.LogType;
import com.quavatro.inke.base.track.Track;

//用于自动生成代码
@Track(type = LogType.Visit, eventId = "feed_new_show_stay", realTime = false)
public class TrackFeedNewShowStay implements ProguardKeep {
    public String stay_duration_ms = "";
    public String tab_key = "";
    public List<TrackFeedNewShow.Info> infos = new ArrayList<>();
}
