/*
 * Payload for the Action-type gift_contribution_mystery event, marked not real-time, with two
 * string fields that both start empty.
 */
package com.quavatro.cyvozo.mechanism.track.codegen;

import com.quavatro.cyvozo.base.utils.ProguardKeep;
import com.quavatro.inke.base.track.LogType;
import com.quavatro.inke.base.track.Track;

//用于自动生成代码
@Track(type = LogType.Action, eventId = "gift_contribution_mystery", realTime = false)
public class TrackGiftContributionMystery implements ProguardKeep {
    public String action = "";
    public String button = "";
}
