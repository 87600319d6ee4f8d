/*
 * Non-real-time Click event live_announcement_submit recording the button and live type, both
 * empty strings until set.
 */
package com.quavatro.cyvozo.mechanism.track.codegen;

import com.quavatro.cyvozo.base.utils.ProguardKeep;
import com.quavatro.inke.base.track.LogType;
import com.quavatro.inke.base.track.Track;

@Track(type = LogType.Click, eventId = "live_announcement_submit", realTime = false)
public class TrackLiveAnnouncementSubmit implements ProguardKeep {
    public String button = "";
    public String live_type = "";
}
