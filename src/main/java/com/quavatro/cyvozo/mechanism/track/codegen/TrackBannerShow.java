/*
 * Non-real-time Click event banner_show carrying a position and a URL, both empty strings rather
 * than null until set.
 */
package com.quavatro.cyvozo.mechanism.track.codegen;

import com.quavatro.cyvozo.base.utils.ProguardKeep;
import com.quavatro.inke.base.track.LogType;
import com.quavatro.inke.base.track.Track;

@Track(type = LogType.Click, eventId = "banner_show", realTime = false)
public class TrackBannerShow implements ProguardKeep {
    public String pos = "";
    public String url = "";
}
