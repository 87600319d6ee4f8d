/*
 * Real-time Click event guard_list_buy with a single button field, the same shape as
 * guard_busi_buy.
 */
package com.quavatro.cyvozo.mechanism.track.codegen;

import com.quavatro.cyvozo.base.utils.ProguardKeep;
import com.quavatro.inke.base.track.LogType;
import com.quavatro.inke.base.track.Track;

@Track(type = LogType.Click, eventId = "guard_list_buy", realTime = true)
public class TrackGuardListBuy implements ProguardKeep {
    public String button = "";
}
